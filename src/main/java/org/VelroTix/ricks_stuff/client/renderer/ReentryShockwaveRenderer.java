/*
 * Draws a plasma sheath around a SpaceCruiserEntity as a tapering shell of coloured quads.
 * renderShockwave sweeps RINGS bands along z, starting from a point at APEX_Z. Each band is split
 * into SECTORS quads around an ellipse, with a small wobble driven by time. getPlasmaColor picks
 * each band edge's colour from where it sits along the shell and scales alpha by reentryProgress.
 * Only a position and a colour are sent for each vertex.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.joml.Matrix4f;

public class ReentryShockwaveRenderer {
    /**
     * Together these set the shell's shape: 16 × 24 = 384 quads, running in z from 3.85 to 3.85 −
     * 6.4 = −2.55, and widening to a 4.85 by 2.05 ellipse at the open end.
     */
    private static final int RINGS = 16;
    private static final int SECTORS = 24;
    private static final float APEX_Z = 3.85f;
    private static final float LENGTH = 6.4f;
    private static final float RADIUS_X = 4.85f;
    private static final float RADIUS_Y = 2.05f;

    public static void renderShockwave(SpaceCruiserEntity ship, PoseStack poseStack, VertexConsumer consumer, float partialTicks, float reentryProgress) {
        // Below 2% progress nothing is drawn; the check also catches zero or negative progress,
        // which would otherwise give zero or negative alpha.
        if (reentryProgress <= 0.02f) return;

        // Nothing is transformed between this push and the pop at the end, so the matrix is the
        // caller's current pose.
        poseStack.m_85836_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        float time = (ship.f_19797_ + partialTicks) * 0.45f;

        for (int ring = 0; ring < RINGS; ring++) {
            float tStart = ring / (float) RINGS;
            float tEnd = (ring + 1) / (float) RINGS;

            // The 1.32 power spaces the rings unevenly. Ring 0 covers t from 0 to 0.0625, only
            // about 0.026 of LENGTH (0.16 units). The last ring covers about 0.08 of LENGTH (0.52
            // units), so the bands stretch toward the tail.
            float z0 = APEX_Z - (float) Math.pow(tStart, 1.32) * LENGTH;
            float z1 = APEX_Z - (float) Math.pow(tEnd, 1.32) * LENGTH;

            // Radii grow with the square root of t, so the first ring's inner edge collapses to a
            // point at the apex and the shell flares fast: at t = 0.25 it already has half its
            // final width.
            float rx0 = RADIUS_X * (float) Math.sqrt(tStart);
            float ry0 = RADIUS_Y * (float) Math.sqrt(tStart);
            float rx1 = RADIUS_X * (float) Math.sqrt(tEnd);
            float ry1 = RADIUS_Y * (float) Math.sqrt(tEnd);

            float[] stripLow = getPlasmaColor(tStart, reentryProgress);
            float[] stripHigh = getPlasmaColor(tEnd, reentryProgress);

            for (int sector = 0; sector < SECTORS; sector++) {
                float angle0 = (float) (sector * 2.0 * Math.PI / SECTORS);
                float angle1 = (float) ((sector + 1) * 2.0 * Math.PI / SECTORS);

                // Adds six bumps around the rim, ±3.5% of the radius, that travel with time. w2
                // and w3 repeat w0 and w1 because both edges of a band use the same angles, so
                // corners shared with the neighbouring ring land in the same place.
                float w0 = 1.0f + 0.035f * (float) Math.sin(6.0f * angle0 + time * 3.0f);
                float w1 = 1.0f + 0.035f * (float) Math.sin(6.0f * angle1 + time * 3.0f);
                float w2 = 1.0f + 0.035f * (float) Math.sin(6.0f * angle0 + time * 3.0f);
                float w3 = 1.0f + 0.035f * (float) Math.sin(6.0f * angle1 + time * 3.0f);

                float ax0 = (float) Math.cos(angle0) * rx0 * w0;
                // The 0.55 is added after scaling, so it raises the whole shell instead of growing
                // with the radius.
                float ay0 = (float) Math.sin(angle0) * ry0 * w0 + 0.55f;

                float ax1 = (float) Math.cos(angle1) * rx0 * w1;
                float ay1 = (float) Math.sin(angle1) * ry0 * w1 + 0.55f;

                float bx0 = (float) Math.cos(angle0) * rx1 * w2;
                float by0 = (float) Math.sin(angle0) * ry1 * w2 + 0.55f;

                float bx1 = (float) Math.cos(angle1) * rx1 * w3;
                float by1 = (float) Math.sin(angle1) * ry1 * w3 + 0.55f;

                // Corners go inner edge at angle0, inner at angle1, outer at angle1, outer at
                // angle0, so every quad has the same winding. Inner corners take the colour for
                // tStart and outer corners the colour for tEnd, so colour blends across each band.
                consumer.m_252986_(matrix, ax0, ay0, z0).m_85950_(stripLow[0], stripLow[1], stripLow[2], stripLow[3]).m_5752_();
                consumer.m_252986_(matrix, ax1, ay1, z0).m_85950_(stripLow[0], stripLow[1], stripLow[2], stripLow[3]).m_5752_();
                consumer.m_252986_(matrix, bx1, by1, z1).m_85950_(stripHigh[0], stripHigh[1], stripHigh[2], stripHigh[3]).m_5752_();
                consumer.m_252986_(matrix, bx0, by0, z1).m_85950_(stripHigh[0], stripHigh[1], stripHigh[2], stripHigh[3]).m_5752_();
            }
        }

        poseStack.m_85849_();
    }

    /**
     * Splits t into three bands at 0.22 and 0.68, and always multiplies alpha by reentryProgress.
     * Example with t = 0.1 and progress 0.5: first band, g = 0.96 − 0.045 = 0.915, b = 0.75 − 0.22
     * = 0.53, a = (0.92 − 0.08) × 0.5 = 0.42.
     */
    private static float[] getPlasmaColor(float t, float reentryProgress) {
        float r, g, b, a;

        if (t < 0.22f) {
            r = 1.0f;
            g = 0.96f - t * 0.45f;
            b = 0.75f - t * 2.2f;
            a = (0.92f - t * 0.8f) * reentryProgress;
        } else if (t < 0.68f) {
            // local rescales this band to 0..1. Before progress is applied, alpha falls from 0.75
            // to 0.43, which starts close to the first band's 0.744 at t = 0.22.
            float local = (t - 0.22f) / 0.46f;
            r = 1.0f;
            g = Mth.m_14179_(local, 0.86f, 0.38f);
            b = Mth.m_14179_(local, 0.22f, 0.02f);
            a = (0.75f - local * 0.32f) * reentryProgress;
        } else {
            // The tail band sets blue to zero and brings alpha to zero at t = 1, so the open end
            // fades out.
            float local = (t - 0.68f) / 0.32f;
            r = Mth.m_14179_(local, 1.0f, 0.45f);
            g = Mth.m_14179_(local, 0.38f, 0.05f);
            b = 0.0f;
            a = 0.42f * (1.0f - local) * reentryProgress;
        }

        return new float[]{r, g, b, a};
    }
}
