package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.joml.Matrix4f;

/**
 * Renders multi-layered thruster jets for the Space Cruiser.
 *
 * Features:
 * - Up to 6-plane volumetric cross-geometry (looks solid from all camera angles)
 * - Plasma core along the centerline
 * - Nozzle corona glow at base
 * - Standing shock diamonds at high thrust
 * - Electric arcs in boost mode
 * - Reverse thrust (braking) retro-jets
 */
public class ThrusterFlameRenderer {

    private static final int CROSS_PLANES = 6;
    private static final int LENGTH_SEGMENTS = 8;
    /**
     * Every radius and width in this class is a multiple of this value.
     */
    private static final float NOZZLE_RADIUS = 0.42f;

    public static void renderThrusterJets(SpaceCruiserEntity ship, PoseStack matrixStack,
                                          VertexConsumer vb, float partialTicks) {
        // An engine that is off draws nothing, even while the interpolated flame values are still
        // non-zero.
        if (!ship.isEngineOn())
            return;

        float flameIntensity = ship.getInterpolatedFlameIntensity(partialTicks);
        float boostIntensity = ship.getInterpolatedBoostIntensity(partialTicks);
        float reverseFlame = ship.getInterpolatedReverseFlame(partialTicks);
        float steerDiff = ship.getInterpolatedSteerDiff(partialTicks);

        // No flame at all — nothing to render
        if (flameIntensity <= 0.01f && reverseFlame <= 0.01f)
            return;

        // Left thruster
        renderSingleJet(ship, matrixStack, vb, partialTicks,
                SpaceCruiserEntity.THRUSTER_LEFT, false,
                flameIntensity, boostIntensity, reverseFlame, steerDiff);

        // Right thruster
        renderSingleJet(ship, matrixStack, vb, partialTicks,
                SpaceCruiserEntity.THRUSTER_RIGHT, true,
                flameIntensity, boostIntensity, reverseFlame, steerDiff);
    }

    private static void renderSingleJet(SpaceCruiserEntity ship, PoseStack matrixStack,
                                        VertexConsumer vb, float partialTicks,
                                        Vec3 origin, boolean right,
                                        float flameIntensity, float boostIntensity,
                                        float reverseFlame, float steerDiff) {
        // Steering shifts thrust between the jets; keep a small idle flame
        float thrust = flameIntensity + (right ? -1f : 1f) * steerDiff;
        // Steering adds steerDiff to the left jet and subtracts it from the right. With flame 0.5
        // and steer 0.3, the left gets 0.8 and the right 0.2. The 0.04 floor only sets a minimum
        // size; whether the main flame is drawn is still decided by flameIntensity alone.
        thrust = Math.max(0.04f, thrust);

        matrixStack.m_85836_();
        matrixStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);

        // Deflect flame direction based on steering
        if (Math.abs(steerDiff) > 0.02f) {
            // The yaw is opposite to steerDiff. steerDiff 0.3 gives -4.2 before the -7..7 bounds.
            float deflYaw = Mth.m_14036_(-steerDiff * 14f, -7f, 7f);
            matrixStack.m_252781_(Axis.f_252436_.m_252977_(deflYaw));
        }

        // Flame points BACKWARD along -Z (exhaust direction)
        Matrix4f matrix = matrixStack.m_85850_().m_252922_();
        float time = ship.f_19797_ + partialTicks;
        // The seed differs per entity and per side, so the two jets of one ship never flicker in
        // step.
        int seed = ship.m_19879_() * 31 + (right ? 17 : 3);

        // === Reverse (Brake) Thrust ===
        if (reverseFlame > 0.04f) {
            // Brake thrust is drawn even when flameIntensity is too low for the main flame, so
            // braking alone still shows.
            renderReverseThrust(matrix, vb, time, reverseFlame, seed);
        }

        // Main flame only when there is forward intensity
        if (flameIntensity > 0.02f) {
            // Flame length grows with thrust and flickers at high thrust
            float flameLength;
            // The two branches nearly meet at 0.12: 0.14 + 0.072 = 0.212 versus 0.21. Thrust 0.5
            // gives 0.21 + 0.38 * 1.6 = 0.818.
            if (thrust <= 0.12f) {
                flameLength = 0.14f + thrust * 0.6f;
            } else {
                float activeProgress = thrust - 0.12f;
                flameLength = 0.21f + activeProgress * 1.6f;
                if (thrust > 0.8f) {
                    // The flicker amplitude grows with thrust above 0.8 and is capped at 0.225.
                    // Thrust 1.0 gives ±0.03.
                    flameLength += (float) Math.sin(time * 0.8f) * 0.15f * Math.min(1.5f, thrust - 0.8f);
                }
            }

            // === Nozzle Corona Glow (at base) ===
            renderNozzleCorona(matrix, vb, time, thrust);

            // === Plasma Core (centerline) ===
            renderPlasmaCore(matrix, vb, time, flameLength, thrust);

            // === Cross-Plane Geometry ===
            renderCrossPlanes(matrix, vb, time, flameLength, thrust, seed);

            // === Standing Shock Diamonds (high thrust) ===
            float diamondAlpha = Mth.m_14036_((thrust - 0.7f) / 0.55f, 0.0f, 1.0f);
            // diamondAlpha starts rising at thrust 0.7 and reaches full at 1.25. It passes 0.01 at
            // thrust ≈ 0.7055.
            if (diamondAlpha > 0.01f) {
                renderShockDiamonds(matrix, vb, time, flameLength, diamondAlpha);
            }

            // === Electric Arcs (boost mode) ===
            String quality = Config.thrusterEffectsQuality != null
                    ? Config.thrusterEffectsQuality.toUpperCase(Locale.ROOT) : "HIGH";
            // A null setting counts as HIGH. Comparison is case-insensitive, and only LOW turns
            // arcs off.
            if (!"LOW".equals(quality)) {
                if (boostIntensity > 0.02f) {
                    renderElectricArcs(matrix, vb, time, flameLength, thrust, seed, boostIntensity);
                }
            }
        }

        matrixStack.m_85849_();
    }

    /**
     * Renders the pulsing glow disc at the nozzle exit, white in the center
     * fading to transparent cyan at the edge. Scales with thrust and idle pulse.
     */
    private static void renderNozzleCorona(Matrix4f m, VertexConsumer vb,
                                           float time, float thrust) {
        int discSegments = 12;
        float pulse = 1.0f + 0.06f * (float) Math.sin(time * 0.6f);
        float radiusFactor;
        if (thrust <= 0.12f) {
            radiusFactor = 0.75f;
        } else {
            // The radius factor grows from 0.75 at thrust 0.12 to 1.15 at thrust 0.92 and stays
            // there.
            radiusFactor = 0.75f + Math.min(1.0f, (thrust - 0.12f) / 0.8f) * 0.4f;
        }
        float radius = NOZZLE_RADIUS * radiusFactor * pulse;

        // Cyan-blue edge color
        float r = 0.00f;
        float g = 0.85f;
        float b = 1.0f;
        // High alpha center, fades to transparent edges
        float alphaCenter = Mth.m_14036_(0.25f + thrust * 0.65f, 0.0f, 0.95f);

        float cr = 1.0f;
        float cg = 1.0f;
        float cb = 1.0f; // white center

        for (int i = 0; i < discSegments; i++) {
            float a1 = (float) (i * 2 * Math.PI / discSegments);
            float a2 = (float) ((i + 1) * 2 * Math.PI / discSegments);
            float x1 = (float) Math.cos(a1) * radius;
            float y1 = (float) Math.sin(a1) * radius;
            float x2 = (float) Math.cos(a2) * radius;
            float y2 = (float) Math.sin(a2) * radius;

            // The center is emitted twice so each wedge still supplies four vertices, matching the
            // four-vertex groups every other shape in this class emits.
            vb.m_252986_(m, 0f, 0f, -0.01f).m_85950_(cr, cg, cb, alphaCenter).m_5752_();
            vb.m_252986_(m, x1, y1, -0.01f).m_85950_(r, g, b, 0f).m_5752_();
            vb.m_252986_(m, x2, y2, -0.01f).m_85950_(r, g, b, 0f).m_5752_();
            vb.m_252986_(m, 0f, 0f, -0.01f).m_85950_(cr, cg, cb, alphaCenter).m_5752_();
        }
    }

    /**
     * Renders a bright plasma core along the thruster centerline.
     */
    private static void renderPlasmaCore(Matrix4f m, VertexConsumer vb,
                                         float time, float flameLength, float thrust) {
        int coreSlices = 8;
        int coreSegs = 3;
        float coreLength = flameLength * (0.30f + 0.04f * (float) Math.sin(time * 0.9f));
        // Thrust above 1.2 no longer widens the core; the maximum is 0.42 * 0.83 ≈ 0.35.
        float baseCoreRadius = NOZZLE_RADIUS * (0.35f + Math.min(1.2f, thrust) * 0.4f);

        float alphaMultiplier = Mth.m_14036_(0.4f + thrust * 0.55f, 0.0f, 1.0f);

        for (int s = 0; s < coreSegs; s++) {
            float u0 = (float) s / coreSegs;
            float u1 = (float) (s + 1) / coreSegs;
            // Negative z is the exhaust direction; u runs from 0 at the nozzle to 1 at the tip.
            float z0 = -u0 * coreLength;
            float z1 = -u1 * coreLength;
            // The radius tapers to 15% of its base at the tip (u = 1).
            float r0 = baseCoreRadius * (1f - u0 * 0.85f);
            float r1 = baseCoreRadius * (1f - u1 * 0.85f);

            // Color: white near base -> light cyan at tip
            float a0 = Mth.m_14036_((1f - u0 * 0.8f) * alphaMultiplier, 0f, 1f);
            float a1 = Mth.m_14036_((1f - u1 * 0.8f) * alphaMultiplier, 0f, 1f);

            float rCol0 = Mth.m_14179_(u0, 1.0f, 0.50f);
            float gCol0 = Mth.m_14179_(u0, 1.0f, 0.95f);
            float bCol0 = 1.0f;
            float rCol1 = Mth.m_14179_(u1, 1.0f, 0.50f);
            float gCol1 = Mth.m_14179_(u1, 1.0f, 0.95f);
            float bCol1 = 1.0f;

            for (int i = 0; i < coreSlices; i++) {
                float aStart = (float) (i * 2 * Math.PI / coreSlices);
                float aEnd = (float) ((i + 1) * 2 * Math.PI / coreSlices);
                float cosA = (float) Math.cos(aStart);
                float sinA = (float) Math.sin(aStart);
                float cosB = (float) Math.cos(aEnd);
                float sinB = (float) Math.sin(aEnd);

                vb.m_252986_(m, cosA * r0, sinA * r0, z0).m_85950_(rCol0, gCol0, bCol0, a0).m_5752_();
                vb.m_252986_(m, cosB * r0, sinB * r0, z0).m_85950_(rCol0, gCol0, bCol0, a0).m_5752_();
                vb.m_252986_(m, cosB * r1, sinB * r1, z1).m_85950_(rCol1, gCol1, bCol1, a1).m_5752_();
                vb.m_252986_(m, cosA * r1, sinA * r1, z1).m_85950_(rCol1, gCol1, bCol1, a1).m_5752_();
            }
        }
    }

    /**
     * Cross-shaped flame geometry with turbulence.
     * LOW quality: 2 planes.
     * MEDIUM quality: 3 planes.
     * Otherwise: 6 planes (volumetric).
     */
    private static void renderCrossPlanes(Matrix4f m, VertexConsumer vb,
                                          float time, float flameLength,
                                          float thrust, int seed) {
        float baseWidth = NOZZLE_RADIUS * (0.35f + Math.min(1.5f, thrust) * 0.55f);

        String quality = Config.thrusterEffectsQuality != null
                ? Config.thrusterEffectsQuality.toUpperCase(Locale.ROOT) : "HIGH";

        // Number of planes based on quality setting
        int planes = "LOW".equals(quality) ? 2 : "MEDIUM".equals(quality) ? 3 : CROSS_PLANES;

        for (int p = 0; p < planes; p++) {
            // Planes evenly spaced around the axis (0 to PI = 180 degrees for flat planes)
            float planeAngle = (float) (p * Math.PI / planes);
            float cos = (float) Math.cos(planeAngle);
            float sin = (float) Math.sin(planeAngle);

            // Per-plane and per-seed phase offsets keep the planes' turbulence out of sync.
            float planePhase = p * 1.15f + seed * 0.3f;

            for (int s = 0; s < LENGTH_SEGMENTS; s++) {
                float u0 = (float) s / LENGTH_SEGMENTS;
                float u1 = (float) (s + 1) / LENGTH_SEGMENTS;
                float z0 = -u0 * flameLength;
                float z1 = -u1 * flameLength;

                // Turbulent width
                float w0 = getFlameWidth(u0, baseWidth, time, planePhase, thrust);
                float w1 = getFlameWidth(u1, baseWidth, time, planePhase, thrust);

                // Color based on position along jet
                float r0 = getFlameRed(u0);
                float g0 = getFlameGreen(u0);
                float b0 = getFlameBlue(u0);
                float a0 = getFlameAlpha(u0, thrust);

                float r1 = getFlameRed(u1);
                float g1 = getFlameGreen(u1);
                float b1 = getFlameBlue(u1);
                float a1 = getFlameAlpha(u1, thrust);

                // Quad spanning the plane between z0 and z1
                // Left edge (negative side)
                vb.m_252986_(m, -cos * w0, -sin * w0, z0).m_85950_(r0, g0, b0, a0).m_5752_();
                // Right edge (positive side)
                vb.m_252986_(m, cos * w0, sin * w0, z0).m_85950_(r0, g0, b0, a0).m_5752_();
                // Right edge at z1
                vb.m_252986_(m, cos * w1, sin * w1, z1).m_85950_(r1, g1, b1, a1).m_5752_();
                // Left edge at z1
                vb.m_252986_(m, -cos * w1, -sin * w1, z1).m_85950_(r1, g1, b1, a1).m_5752_();
            }
        }
    }

    /**
     * Multi-frequency turbulent flame width envelope.
     */
    private static float getFlameWidth(float u, float baseWidth, float time, float phase, float thrust) {
        // The envelope is 1 at the nozzle, 0.5 * 1.38 = 0.69 at mid-length and 0 at the tip. The
        // tip width therefore always ends at the 0.01 floor.
        float envelope = (1f - u) * (1f + 0.38f * (float) Math.sin(u * Math.PI));

        // Weaker turbulence at low thrust
        float waveScale;
        float jitterScale;
        if (thrust <= 0.12f) {
            waveScale = 0.06f;
            jitterScale = 0.03f;
        } else {
            waveScale = 0.12f + Math.min(1.0f, thrust) * 0.15f;
            jitterScale = 0.12f;
        }

        float wave = (float) Math.sin(time * 0.95f - u * 8.5f + phase) * waveScale;
        float jitter = (float) Math.sin(time * 2.1f + u * 16.0f + phase * 2.0f) * jitterScale;

        // wave + jitter never goes below -0.39, so the factor stays at least 0.61. The floor only
        // matters near the tip, where the envelope reaches 0.
        return Math.max(0.01f, baseWidth * envelope * (1.0f + wave + jitter));
    }

    private static float getFlameRed(float u) {
        if (u < 0.2f)
            return Mth.m_14179_(u / 0.2f, 1.0f, 0.05f);
        else if (u < 0.6f)
            return Mth.m_14179_((u - 0.2f) / 0.4f, 0.05f, 0.02f);
        else
            return 0.01f;
    }

    private static float getFlameGreen(float u) {
        if (u < 0.2f)
            return Mth.m_14179_(u / 0.2f, 1.0f, 0.92f);
        else if (u < 0.6f)
            return Mth.m_14179_((u - 0.2f) / 0.4f, 0.92f, 0.45f);
        else
            return Mth.m_14179_((u - 0.6f) / 0.4f, 0.45f, 0.10f);
    }

    private static float getFlameBlue(float u) {
        if (u < 0.2f)
            return 1.0f;
        else if (u < 0.6f)
            return Mth.m_14179_((u - 0.2f) / 0.4f, 1.0f, 0.98f);
        else
            return Mth.m_14179_((u - 0.6f) / 0.4f, 0.98f, 0.65f);
    }

    private static float getFlameAlpha(float u, float thrust) {
        float baseAlpha;
        if (u < 0.15f)
            baseAlpha = 0.85f;
        else if (u < 0.65f)
            baseAlpha = Mth.m_14179_((u - 0.15f) / 0.50f, 0.85f, 0.45f);
        else
            baseAlpha = Mth.m_14179_((u - 0.65f) / 0.35f, 0.45f, 0.00f);

        // Fixed dim alpha for idle flame, growing with thrust above 0.12
        float thrustScale = thrust <= 0.12f ? 0.35f : 0.45f + Math.min(1.5f, thrust) * 0.40f;
        // The fade reaches 0 at u = 1, so the tip is fully transparent. Thrust 1.0 scales by 0.85,
        // making the base 0.85 * 0.85 ≈ 0.72.
        return Mth.m_14036_(baseAlpha * thrustScale, 0.0f, 1.0f);
    }

    /**
     * Standing shock diamonds placed along the flame.
     * Each diamond has its major axis (length) along Z (flame direction)
     * and is drawn as two crossed quads (XZ and YZ planes).
     */
    private static void renderShockDiamonds(Matrix4f m, VertexConsumer vb,
                                            float time, float flameLength,
                                            float alphaMultiplier) {
        // A third diamond needs flameLength above 2.8, which is roughly thrust 1.74. Diamonds sit
        // at 24%, 48% and 72% of the length.
        int diamondCount = flameLength > 2.8f ? 3 : 2;
        // Base size of each diamond
        float diamondSize = NOZZLE_RADIUS * 0.45f;

        for (int d = 0; d < diamondCount; d++) {
            float frac = (d + 1) * 0.24f;
            // Adding d offsets the phase so neighbouring diamonds do not wobble together.
            float zCenter = -frac * flameLength + (float) Math.sin(time * 0.7f + d) * 0.06f;
            float pulse = 1.0f + 0.15f * (float) Math.sin(time * 1.2f + d * 2.0f);

            float dLen = diamondSize * 1.4f * pulse;
            float dWidth = diamondSize * 0.85f * pulse;

            float alpha = 0.85f * alphaMultiplier;

            // Diamond with long axis along Z (flame direction), squeezed along X.
            // Front vertex (+Z): white, transparent
            vb.m_252986_(m, 0f, 0f, zCenter + dLen).m_85950_(1f, 1f, 1f, 0f).m_5752_();
            // Left vertex (squeezed along X): cyan body
            vb.m_252986_(m, -dWidth, 0f, zCenter).m_85950_(0.4f, 0.95f, 1f, alpha).m_5752_();
            // Back vertex (-Z): blue tail
            vb.m_252986_(m, 0f, 0f, zCenter - dLen).m_85950_(0f, 0.6f, 1f, 0f).m_5752_();
            // Right vertex (squeezed along X): cyan body
            vb.m_252986_(m, dWidth, 0f, zCenter).m_85950_(0.4f, 0.95f, 1f, alpha).m_5752_();

            // Second half: rotated 90 degrees around Z (vertical diamond)
            // for full 3D look from all angles
            vb.m_252986_(m, 0f, 0f, zCenter + dLen).m_85950_(1f, 1f, 1f, 0f).m_5752_();
            vb.m_252986_(m, 0f, -dWidth, zCenter).m_85950_(0.4f, 0.95f, 1f, alpha).m_5752_();
            vb.m_252986_(m, 0f, 0f, zCenter - dLen).m_85950_(0f, 0.6f, 1f, 0f).m_5752_();
            vb.m_252986_(m, 0f, dWidth, zCenter).m_85950_(0.4f, 0.95f, 1f, alpha).m_5752_();
        }
    }

    /**
     * Jagged electric arcs inside the flame (boost mode).
     */
    private static void renderElectricArcs(Matrix4f m, VertexConsumer vb,
                                           float time, float flameLength, float thrust,
                                           int seed, float alphaMultiplier) {
        int arcCount = thrust > 1.4f ? 5 : thrust > 0.6f ? 4 : 2;
        // Arc shapes change only when this counter steps, about every 2.2 ticks (1 / 0.45). They
        // stay fixed between steps instead of changing every frame.
        int tickFrame = (int) ((time) * 0.45f);

        for (int a = 0; a < arcCount; a++) {
            // Different arcs and frames get well separated seeds, so their hashes do not line up.
            // Overflow here simply wraps.
            int arcSeed = seed + a * 1013 + tickFrame * 9973;

            float startAngle = hash(arcSeed, 1) * (float) (Math.PI * 2.0);
            float startDist = NOZZLE_RADIUS * (0.80f + hash(arcSeed, 2) * 0.30f);
            float startZ = -0.05f - hash(arcSeed, 3) * 0.20f;

            float curX = (float) Math.cos(startAngle) * startDist;
            float curY = (float) Math.sin(startAngle) * startDist;
            float curZ = startZ;

            int segments = 5;
            float segLen = flameLength * 0.85f / segments;
            // Width scales with boost intensity, so arcs thin out as boost fades.
            float arcWidth = (0.025f + Math.min(1.5f, thrust) * 0.015f) * alphaMultiplier;

            for (int s = 0; s < segments; s++) {
                int segSeed = arcSeed + s * 37;
                float nextZ = curZ - segLen * (0.80f + hash(segSeed, 4) * 0.40f);
                // Spread widens along the arc, from 1x at the first segment to 1.8x at the last.
                float radialSpread = (0.20f + Math.min(1.5f, thrust) * 0.25f) * (1f + (float) s / segments);
                float nextX = curX + (hash(segSeed, 5) - 0.5f) * radialSpread;
                float nextY = curY + (hash(segSeed, 6) - 0.5f) * radialSpread;

                float segProgress = (float) s / segments;
                float alpha = (1f - segProgress * 0.75f) * alphaMultiplier * 0.9f;

                float r = Mth.m_14179_(segProgress, 0.9f, 0.1f);
                float g = Mth.m_14179_(segProgress, 0.98f, 0.7f);
                float b = 1.0f;

                // XZ plane
                vb.m_252986_(m, curX - arcWidth, curY, curZ).m_85950_(r, g, b, alpha).m_5752_();
                vb.m_252986_(m, curX + arcWidth, curY, curZ).m_85950_(r, g, b, alpha).m_5752_();
                // The far end of each segment is dimmer, so an arc fades toward its tip.
                vb.m_252986_(m, nextX + arcWidth, nextY, nextZ).m_85950_(r, g, b, alpha * 0.7f).m_5752_();
                vb.m_252986_(m, nextX - arcWidth, nextY, nextZ).m_85950_(r, g, b, alpha * 0.7f).m_5752_();

                // YZ plane
                vb.m_252986_(m, curX, curY - arcWidth, curZ).m_85950_(r, g, b, alpha).m_5752_();
                vb.m_252986_(m, curX, curY + arcWidth, curZ).m_85950_(r, g, b, alpha).m_5752_();
                vb.m_252986_(m, nextX, nextY + arcWidth, nextZ).m_85950_(r, g, b, alpha * 0.7f).m_5752_();
                vb.m_252986_(m, nextX, nextY - arcWidth, nextZ).m_85950_(r, g, b, alpha * 0.7f).m_5752_();

                // Each segment starts where the previous one ended, keeping the arc continuous.
                curX = nextX;
                curY = nextY;
                curZ = nextZ;
            }
        }
    }

    /**
     * Reverse/brake thrust rendered as a pulsing blue-white conical dish
     * widening from the nozzle.
     */
    private static void renderReverseThrust(Matrix4f m, VertexConsumer vb,
                                            float time, float brakePower, int seed) {
        int slices = 12;
        // Scale dish size with brake power
        float dishLength = 0.50f + brakePower * 0.35f;
        float dishRadius = NOZZLE_RADIUS * (1.1f + brakePower * 0.7f);
        float pulse = 1.0f + 0.1f * (float) Math.sin(time * 1.5f);
        dishRadius *= pulse;

        // The alpha cap of 0.95 is reached at brakePower ≈ 1.06.
        float alpha = Mth.m_14036_(brakePower * 0.90f, 0.0f, 0.95f);

        // Dish from a narrow ring at the nozzle out to a wide, transparent rim along -Z
        for (int i = 0; i < slices; i++) {
            float a1 = (float) (i * 2 * Math.PI / slices);
            float a2 = (float) ((i + 1) * 2 * Math.PI / slices);

            // The dish begins at 60% of the nozzle radius, inside the corona, and widens outward.
            float x1_start = (float) Math.cos(a1) * NOZZLE_RADIUS * 0.60f;
            float y1_start = (float) Math.sin(a1) * NOZZLE_RADIUS * 0.60f;
            float x2_start = (float) Math.cos(a2) * NOZZLE_RADIUS * 0.60f;
            float y2_start = (float) Math.sin(a2) * NOZZLE_RADIUS * 0.60f;

            float x1_end = (float) Math.cos(a1) * dishRadius;
            float y1_end = (float) Math.sin(a1) * dishRadius;
            float x2_end = (float) Math.cos(a2) * dishRadius;
            float y2_end = (float) Math.sin(a2) * dishRadius;

            // The z of -0.02 keeps the dish off the corona's plane at -0.01.
            vb.m_252986_(m, x1_start, y1_start, -0.02f).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_5752_();
            vb.m_252986_(m, x2_start, y2_start, -0.02f).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_5752_();
            vb.m_252986_(m, x2_end, y2_end, -dishLength).m_85950_(0.0f, 0.70f, 1.0f, 0.0f).m_5752_();
            vb.m_252986_(m, x1_end, y1_end, -dishLength).m_85950_(0.0f, 0.70f, 1.0f, 0.0f).m_5752_();
        }
    }

    // ===== Helpers =====

    private static float hash(int seed, int index) {
        // Integer overflow wraps, and the result is deterministic: the same seed and index always
        // give the same value. Masking the sign bit and dividing by MAX_VALUE yields a value from
        // 0 to 1 inclusive.
        int n = seed * 374761393 + index * 668265263;
        n = (n ^ (n >> 13)) * 1274126177;
        return (float) ((n & 0x7FFFFFFF) / (double) Integer.MAX_VALUE);
    }
}
