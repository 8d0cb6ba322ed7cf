/*
 * Draws the anti-portal field generator block entity: its model turned to the block's facing and,
 * once the field has started to expand, short lightning arcs above the model and a glowing sphere
 * around the block. Expansion and animated radius come from client-side fields on the block entity
 * and are blended between previous and current values by partialTick; their product is the sphere
 * radius. The lightning is seeded again for each time bucket, so every arc holds its shape briefly
 * and then jumps, and each arc is built by recursive midpoint splitting. The sphere is a
 * latitude/longitude mesh whose colour follows a travelling wave and a rim term measured against
 * the camera.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.block.AntiPortalFieldGenBlock;
import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;
import org.VelroTix.ricks_stuff.client.model.AntiPortalFieldGenModel;
import org.joml.Matrix4f;

public class AntiPortalFieldGenRenderer implements BlockEntityRenderer<AntiPortalFieldGenBlockEntity> {

    /**
     * The same model class the item renderer uses, built once per renderer.
     */
    private final AntiPortalFieldGenModel model;

    public AntiPortalFieldGenRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new AntiPortalFieldGenModel();
    }

    /**
     * Grows the block's box by max(70, radius + 16) on every side: a radius of 40 gives 70, a
     * radius of 80 gives 96.
     */
    public AABB getRenderBoundingBox(AntiPortalFieldGenBlockEntity be) {
        double r = be != null ? Math.max(70.0, be.getRadius() + 16.0) : 70.0;
        return new AABB(be.m_58899_()).m_82400_(r);
    }

    /**
     * Answers true for every block entity, whatever its state.
     */
    @Override
    public boolean m_5932_(AntiPortalFieldGenBlockEntity be) {
        return true;
    }

    @Override
    public int m_142163_() {
        // A fixed value, independent of the field radius.
        return 256;
    }

    @Override
    public void m_6922_(AntiPortalFieldGenBlockEntity be, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (be == null) return;

        // Falls back to north when the block state lacks FACING, so the model still draws.
        Direction facing = Direction.NORTH;
        if (be.m_58900_().m_61138_(AntiPortalFieldGenBlock.FACING)) {
            facing = be.m_58900_().m_61143_(AntiPortalFieldGenBlock.FACING);
        }
        // Adding partialTick to the world time keeps the animation moving between ticks; with no
        // level the time starts at 0 and only partialTick advances it.
        float gameTime = (be.m_58904_() != null ? be.m_58904_().m_46467_() : 0L) + partialTick;

        // Model
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.0, 0.5);
        // The turn is derived from the facing's angle plus 180 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_() + 180f));
        VertexConsumer modelConsumer = buffer.m_6299_(RenderType.m_110452_(AntiPortalFieldGenModel.TEXTURE));
        model.render(poseStack, modelConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        // The effects are drawn after the model's scope closes, so the facing turn does not apply
        // to them.
        poseStack.m_85849_();

        // Expansion scales both the sphere radius and the alpha of every effect.
        float expansion = Mth.m_14179_(partialTick, be.prevClientExpansion, be.clientExpansion);
        float animRadius = Mth.m_14179_(partialTick, be.prevClientAnimatedRadius, be.clientAnimatedRadius);

        // When the field has collapsed, only the model is drawn.
        if (expansion > 0.01f) {
            // For example, an animated radius of 20 at expansion 0.5 gives a sphere of radius 10.
            float currentRadius = animRadius * expansion;

            // Top lightning, drawn with FORCEFIELD_ADDITIVE
            renderTopLightning(be, poseStack, buffer, gameTime, expansion);

            // Forcefield dome
            renderForcefieldDome(be, poseStack, buffer, currentRadius, gameTime, expansion);
        }
    }

    // ── Top lightning bolts ───────────────────────────────────────────────

    /**
     * Renders a few lightning-like arcs sprouting from the top of the model
     * (Y ≈ 1.85) in jittered horizontal directions, using FORCEFIELD_ADDITIVE.
     */
    private void renderTopLightning(AntiPortalFieldGenBlockEntity be, PoseStack poseStack,
                                    MultiBufferSource buffer, float gameTime, float expansion) {
        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.FORCEFIELD_ADDITIVE);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        double emitterX = 0.5;
        double emitterY = 1.85;
        double emitterZ = 0.5;

        // Four arcs with four subdivisions each give 16 quads per arc, 64 per frame.
        int arcCount = 4;

        // The bucket advances 1.5 times per tick: gameTime 10.0 and 10.5 both give 15, while 10.7
        // gives 16, so the arcs change roughly every two-thirds of a tick.
        long timeBucket = (long)(gameTime * 1.5f);

        for (int a = 0; a < arcCount; a++) {
            // Seeding from the bucket and the arc index gives each arc the same random sequence on
            // every frame within a bucket, while different arcs get different ones; the same rng
            // then drives the midpoint jitter, so the whole path holds still until the bucket
            // changes.
            Random rng = new Random(timeBucket * 31 + a * 1013);

            // Jittered horizontal direction for each arc
            float arcAngle = (float)(a * Math.PI * 2.0 / arcCount) + (rng.nextFloat() - 0.5f) * 0.8f;
            // Base headings are a quarter turn apart, each shifted by up to ±0.4 rad; the pitch
            // varies by up to ±0.3 rad.
            float arcPitch = (rng.nextFloat() - 0.5f) * 0.6f; // small vertical variation
            // The arc length falls between 0.6 and 1.4.
            float arcLen = 0.6f + rng.nextFloat() * 0.8f;

            // Endpoint of the arc
            float targetX = (float) emitterX + (float)(Math.cos(arcAngle) * Math.cos(arcPitch)) * arcLen;
            // The extra term spans -0.12 to +0.28, so endpoints lean upward more often than
            // downward.
            float targetY = (float) emitterY + (float)(Math.sin(arcPitch)) * arcLen + (rng.nextFloat() - 0.3f) * 0.4f;
            float targetZ = (float) emitterZ + (float)(Math.sin(arcAngle) * Math.cos(arcPitch)) * arcLen;

            // Draw jagged lightning path with subdivisions
            renderLightningBranch(pose, consumer,
                    (float) emitterX, (float) emitterY, (float) emitterZ,
                    targetX, targetY, targetZ,
                    0.035f * expansion, 4, rng, 0.0f, 0.85f, 1.0f, 0.9f * expansion);
        }
    }

    /**
     * Renders a lightning branch as a series of thin ribbon quads with random jaggedness.
     */
    private static void renderLightningBranch(Matrix4f pose, VertexConsumer consumer,
                                              float x0, float y0, float z0,
                                              float x1, float y1, float z1,
                                              float width, int subdivisions, Random rng,
                                              float r, float g, float b, float a) {
        // Recursion stops at zero subdivisions, where one quad is emitted; each level above splits
        // the segment at a displaced midpoint and narrows the width by 0.85, so after 4 levels the
        // quads are about 0.52 of the starting width.
        if (subdivisions <= 0) {
            // Draw final ribbon segment as a single quad
            float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Skips segments of almost zero length, which would otherwise be divided by a
            // near-zero length below.
            if (len < 0.0001) return;

            // Horizontal perpendicular vector for ribbon width
            float px = -dz / len * width;
            // The offset (-dz, dx) lies in the horizontal plane, so a purely vertical segment gets
            // px = pz = 0 and draws a quad of zero width.
            float pz = dx / len * width;

            // Corners go start-left, start-right, end-right, end-left to form one quad.
            consumer.m_252986_(pose, x0 - px, y0, z0 - pz).m_85950_(r, g, b, a).m_5752_();
            consumer.m_252986_(pose, x0 + px, y0, z0 + pz).m_85950_(r, g, b, a).m_5752_();
            consumer.m_252986_(pose, x1 + px, y1, z1 + pz).m_85950_(r, g, b, a).m_5752_();
            consumer.m_252986_(pose, x1 - px, y1, z1 - pz).m_85950_(r, g, b, a).m_5752_();
            return;
        }

        // Jagged midpoint
        float midX = (x0 + x1) * 0.5f + (rng.nextFloat() - 0.5f) * width * 3.5f;
        // Jitter on each axis spans ±1.75 × width, so it shrinks along with the width at deeper
        // levels.
        float midY = (y0 + y1) * 0.5f + (rng.nextFloat() - 0.5f) * width * 3.5f;
        float midZ = (z0 + z1) * 0.5f + (rng.nextFloat() - 0.5f) * width * 3.5f;

        // The first half is drawn before the second, so rng values are used in a fixed order and
        // the path repeats exactly for a given seed.
        renderLightningBranch(pose, consumer, x0, y0, z0, midX, midY, midZ, width * 0.85f, subdivisions - 1, rng, r, g, b, a);
        renderLightningBranch(pose, consumer, midX, midY, midZ, x1, y1, z1, width * 0.85f, subdivisions - 1, rng, r, g, b, a);
    }

    // ── Forcefield dome ────────────────────────────────────────────────────

    /**
     * Renders a glowing sphere dome:
     * - Translucent cyan body modulated by an animated wave
     * - Fresnel-like brighter rim on edges (viewing-angle approximation)
     * - Additive highlights where the wave or the rim is strong
     */
    private void renderForcefieldDome(AntiPortalFieldGenBlockEntity be, PoseStack poseStack,
                                      MultiBufferSource buffer, float radius, float gameTime, float expansion) {
        // Radii at or below 0.1 draw nothing.
        if (radius <= 0.1f) return;

        Minecraft mc = Minecraft.m_91087_();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        // The camera position and the block centre are in world space and feed only the rim term;
        // the mesh itself is built in block-local coordinates.
        Vec3 beCenter = Vec3.m_82512_(be.m_58899_());

        // Translucent body
        VertexConsumer translucentConsumer = buffer.m_6299_(PortalRenderTypes.FORCEFIELD_DOME);
        // Additive flash overlay
        VertexConsumer additiveConsumer = buffer.m_6299_(PortalRenderTypes.FORCEFIELD_ADDITIVE);
        // Both consumers share this matrix, and all vertices are placed around the local point
        // (0.5, 0.5, 0.5).
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        float centerX = 0.5f;
        float centerY = 0.5f;
        float centerZ = 0.5f;

        // 20 × 32 bands give 640 body quads per frame, plus at most 640 additive ones.
        int latBands = 20;
        int lonBands = 32;

        float wavePhase = gameTime * 0.08f;

        // theta runs from 0 to π, from the top point (y = centre + radius) down to the bottom, so
        // the mesh closes into a full sphere.
        for (int lat = 0; lat < latBands; lat++) {
            float theta0 = (float)(lat * Math.PI / latBands);
            float theta1 = (float)((lat + 1) * Math.PI / latBands);

            float sinTheta0 = (float) Math.sin(theta0), cosTheta0 = (float) Math.cos(theta0);
            float sinTheta1 = (float) Math.sin(theta1), cosTheta1 = (float) Math.cos(theta1);

            // The wave depends only on latitude and advances 0.7 rad per band, mapped into 0..1;
            // as wavePhase grows, bright rings move across latitudes.
            float wave0 = (float) Math.sin(lat * 0.7f - wavePhase) * 0.5f + 0.5f;
            float wave1 = (float) Math.sin((lat + 1) * 0.7f - wavePhase) * 0.5f + 0.5f;

            for (int lon = 0; lon < lonBands; lon++) {
                float phi0 = (float)(lon * 2 * Math.PI / lonBands);
                float phi1 = (float)((lon + 1) * 2 * Math.PI / lonBands);

                float sinPhi0 = (float) Math.sin(phi0), cosPhi0 = (float) Math.cos(phi0);
                float sinPhi1 = (float) Math.sin(phi1), cosPhi1 = (float) Math.cos(phi1);

                // Corner suffixes give the theta and phi index: 00 is (theta0, phi0) and 11 is
                // (theta1, phi1).
                float x00 = centerX + radius * sinTheta0 * cosPhi0;
                float y00 = centerY + radius * cosTheta0;
                float z00 = centerZ + radius * sinTheta0 * sinPhi0;

                float x01 = centerX + radius * sinTheta0 * cosPhi1;
                float y01 = centerY + radius * cosTheta0;
                float z01 = centerZ + radius * sinTheta0 * sinPhi1;

                float x11 = centerX + radius * sinTheta1 * cosPhi1;
                float y11 = centerY + radius * cosTheta1;
                float z11 = centerZ + radius * sinTheta1 * sinPhi1;

                float x10 = centerX + radius * sinTheta1 * cosPhi0;
                float y10 = centerY + radius * cosTheta1;
                float z10 = centerZ + radius * sinTheta1 * sinPhi0;

                // Fresnel-like rim approximation: compute angle between quad normal & view direction
                // Quad normal is roughly the outward sphere direction at this quad's center
                float nx = (sinTheta0 + sinTheta1) * 0.5f * (cosPhi0 + cosPhi1) * 0.5f;
                float ny = (cosTheta0 + cosTheta1) * 0.5f;
                float nz = (sinTheta0 + sinTheta1) * 0.5f * (sinPhi0 + sinPhi1) * 0.5f;

                // Approximate world-space position of the quad center
                double worldQuadX = beCenter.f_82479_ + nx * radius;
                double worldQuadY = beCenter.f_82480_ + ny * radius;
                double worldQuadZ = beCenter.f_82481_ + nz * radius;

                // View direction (from quad to camera)
                double vx = cameraPos.f_82479_ - worldQuadX;
                double vy = cameraPos.f_82480_ - worldQuadY;
                double vz = cameraPos.f_82481_ - worldQuadZ;
                double vLen = Math.sqrt(vx * vx + vy * vy + vz * vz);
                // Normalises only when the length is not tiny; a camera sitting on the quad centre
                // leaves the vector near zero, the dot near 0 and the rim term at its full value
                // of 1.
                if (vLen > 0.0001) { vx /= vLen; vy /= vLen; vz /= vLen; }

                // Dot product of normal and view
                double dot = Math.abs(nx * vx + ny * vy + nz * vz);
                // Fresnel-like: edge-on facing (dot near 0) → bright rim
                float fresnel = (float) Math.pow(1.0 - Math.min(1.0, dot), 2.5);

                // Base body color: cyan shifted by the wave; alpha boosted by the fresnel rim
                float r = 0.0f + 0.2f * wave0;
                // Red and green follow wave0 alone: wave0 = 0 gives (0, 0.75, 1) and wave0 = 1
                // gives (0.2, 1.0, 1).
                float g = 0.75f + 0.25f * wave0;
                float b = 1.0f;
                // At expansion 1, alpha runs from 0.08 (no rim, wave 0) to 0.61 (rim 1, wave 1).
                float alpha = (0.08f + 0.45f * fresnel + 0.08f * wave0) * expansion;

                // Corner order is the same on every quad, so the whole mesh has a consistent
                // winding.
                translucentConsumer.m_252986_(pose, x00, y00, z00).m_85950_(r, g, b, alpha).m_5752_();
                translucentConsumer.m_252986_(pose, x01, y01, z01).m_85950_(r, g, b, alpha).m_5752_();
                translucentConsumer.m_252986_(pose, x11, y11, z11).m_85950_(r, g, b, alpha).m_5752_();
                translucentConsumer.m_252986_(pose, x10, y10, z10).m_85950_(r, g, b, alpha).m_5752_();

                // Additive flash hotspots: only draw where wave is high or fresnel is high
                if (wave0 > 0.65f || fresnel > 0.7f) {
                    float addR = 0.0f;
                    float addG = 0.9f + 0.1f * wave0;
                    float addB = 1.0f;
                    // Only the parts above each threshold add light: for wave0 0.9, rim 0.8 and
                    // expansion 1 this gives 0.25 × 0.6 + 0.1 × 1.5 = 0.30.
                    float addAlpha = (Math.max(0, wave0 - 0.65f) * 0.6f + Math.max(0, fresnel - 0.7f) * 1.5f) * expansion;
                    // Clamped to 0..0.65 so the strongest rim quads stay below full additive
                    // brightness.
                    addAlpha = Math.max(0, Math.min(0.65f, addAlpha));

                    // Uses the same four corners as the body quad, so each highlight lies exactly
                    // over its body quad.
                    additiveConsumer.m_252986_(pose, x00, y00, z00).m_85950_(addR, addG, addB, addAlpha).m_5752_();
                    additiveConsumer.m_252986_(pose, x01, y01, z01).m_85950_(addR, addG, addB, addAlpha).m_5752_();
                    additiveConsumer.m_252986_(pose, x11, y11, z11).m_85950_(addR, addG, addB, addAlpha).m_5752_();
                    additiveConsumer.m_252986_(pose, x10, y10, z10).m_85950_(addR, addG, addB, addAlpha).m_5752_();
                }
            }
        }
    }
}
