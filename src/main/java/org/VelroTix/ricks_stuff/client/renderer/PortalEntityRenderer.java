/*
 * Draws a portal entity as a flat 8x8 textured grid. It picks a texture by portal color, or a
 * custom green texture when one is loaded, and steps through vertical frames of that texture over
 * time. The render pass first works out an opening or closing scale and stops when that scale is
 * near zero. It then rotates the pose for wall, ceiling or floor placement and hands size, frame
 * UVs and pass progress to the mesh builder. During a pass, the mesh builder samples Catmull-Rom
 * key tables to bulge the grid's centre along its normal and add a fading sideways ripple.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.client.portal.CustomPortalTextureManager;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the portal as an animated vortex mesh around the entity position.
 * Applies the opening/closing scale animation, orientation rotation and the pass-through deformation.
 */
public class PortalEntityRenderer extends EntityRenderer<PortalEntity> {

    private static final ResourceLocation PORTAL_GREEN =
        new ResourceLocation("ricks_stuff", "textures/entity/portal/green_portal_animated_texture.png");
    private static final ResourceLocation PORTAL_BLUE =
        new ResourceLocation("ricks_stuff", "textures/entity/portal/blue_portal_animated_texture.png");
    private static final ResourceLocation PORTAL_YELLOW =
        new ResourceLocation("ricks_stuff", "textures/entity/portal/yellow_portal_animated_texture.png");

    /**
     * Eight evenly spaced keys in each pass table, sampled by pass progress: key k sits at
     * progress k/7, and the first and last keys are 0 so the deformation starts and ends flat.
     */
    private static final float[] BEDROCK_PASS_Z_KEYS = {
            0.0F, -2.0F, 2.0F, -1.0F, 1.0F, -0.5F, 0.5F, 0.0F
    };
    private static final float[] BEDROCK_PASS_ANGLE_KEYS = {
            0.0F, 10.0F, -10.0F, 5.0F, -5.0F, 2.5F, -2.5F, 0.0F
    };
    /**
     * Lift keys are added to the scaled Z keys without being multiplied by the portal width, so
     * they stay the same size at any portal scale.
     */
    private static final float[] BEDROCK_PASS_LIFT_KEYS = {
            0.0F, 0.225F, 0.085F, 0.125F, 0.045F, 0.07F, 0.02F, 0.0F
    };

    public PortalEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PortalEntity entity) {
        // The custom texture only replaces green portals, and only while the manager reports one;
        // the same test later picks that texture's frame count and speed so both stay matched.
        if (entity.getColor() == PortalEntity.COLOR_GREEN && CustomPortalTextureManager.hasCustomTexture()) {
            return CustomPortalTextureManager.getTextureLocation();
        }
        return switch (entity.getColor()) {
            case PortalEntity.COLOR_BLUE -> PORTAL_BLUE;
            case PortalEntity.COLOR_YELLOW -> PORTAL_YELLOW;
            default -> PORTAL_GREEN;
        };
    }

    @Override
    public void m_7392_(PortalEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Paired with the matching pose-stack call before each return, including the early exit,
        // so the rotations below do not reach later renders.
        poseStack.m_85836_();

        float baseScale = entity.getScale();
        int orientation = entity.getOrientation();
        int rotation = entity.getRotation();

        float animScale = 1.0F;
        float time = entity.f_19797_ + partialTicks;

        if (entity.isClosing()) {
            int closingTimer = entity.getClientClosingTimer();
            // A negative timer counts as fully elapsed. Example: timer 6 at partialTicks 0.5 gives
            // 9 - 5.5 = 3.5, so progress is 3.5 / 9 ≈ 0.389.
            float closeElapsed = closingTimer >= 0
                    ? (9.0F - (closingTimer - partialTicks))
                    : 9.0F;
            float closeProgress = Math.max(0.0F, Math.min(1.0F, closeElapsed / 9.0F));
            if (closeProgress >= 1.0F) {
                animScale = 0.0F;
            } else {
                // The first 18% of closing grows the portal from 1.0 to 1.15; the rest shrinks
                // linearly from 1.15 to 0, so both branches meet at 1.15. For progress 0.389:
                // shrink = 0.209 / 0.82 ≈ 0.255, giving a scale of 1.15 × 0.745 ≈ 0.857.
                float pop = 0.18F;
                if (closeProgress < pop) {
                    animScale = 1.0F + (closeProgress / pop) * 0.15F;
                } else {
                    float shrink = (closeProgress - pop) / 0.82F;
                    animScale = Math.max(0.0F, 1.15F * (1.0F - shrink));
                }
            }
        } else if (entity.f_19797_ < 14) {
            // Opening runs over the first 14 ticks as a quarter sine, with an overshoot bump until
            // 75%. At age 7: sin(π/4) ≈ 0.707 × (1 + 0.15 × sin(2π/3)) ≈ 0.799.
            float openProgress = Math.min(1.0F,
                    (entity.f_19797_ + partialTicks) / 14.0F);
            animScale = (float) Math.sin(openProgress * Math.PI * 0.5);
            if (openProgress < 0.75f) {
                animScale *= (1.0f + 0.15f * (float) Math.sin(openProgress / 0.75f * Math.PI));
            }
        }

        float scale = baseScale * animScale;
        // A fully closed portal, or one with a zero base scale, draws nothing, and the base
        // renderer call is skipped as well.
        if (scale <= 0.001f) {
            poseStack.m_85849_();
            return;
        }

        // Walls turn about a single axis using the entity's yaw. Ceiling and floor tilt the face
        // by +90 or -90 degrees and then apply the quarter-turn rotation count.
        if (orientation == PortalEntity.ORIENTATION_WALL) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - entity.m_146908_()));
        } else if (orientation == PortalEntity.ORIENTATION_CEILING) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation * 90.0f));
        } else { // FLOOR
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation * 90.0f));
        }

        float width = 0.95f * scale;
        // The grid spans -w..w by -h..h, so at scale 1 a wall portal is 1.9 wide by 2.1 tall.
        float height = (orientation == PortalEntity.ORIENTATION_WALL ? 1.05f : 0.95f) * scale;

        // Animation frames
        int totalFrames = 40;
        float animSpeed = 0.8f * (float) Config.portalVortexAnimationSpeed;

        if (entity.getColor() == PortalEntity.COLOR_GREEN && CustomPortalTextureManager.hasCustomTexture()) {
            totalFrames = CustomPortalTextureManager.getTotalFrames();
            animSpeed = CustomPortalTextureManager.getAnimSpeed() * (float) Config.portalVortexAnimationSpeed;
        }

        float v0 = 0.0f, v1 = 1.0f;
        // A frame count of 0 or 1 keeps the whole texture. Example: time 30 at speed 0.8 gives
        // frame 24 of 40, so v runs from 0.6 to 0.625.
        if (totalFrames > 1) {
            int frame = (int) (time * animSpeed) % totalFrames;
            v0 = (float) frame / totalFrames;
            v1 = (float) (frame + 1) / totalFrames;
        }

        int fullBright = 0xF000F0;

        // Portal render type for the vortex texture
        VertexConsumer portalConsumer = buffer.m_6299_(PortalRenderTypes.portal(m_5478_(entity)));

        Matrix4f portalMatrix = poseStack.m_85850_().m_252922_();
        Matrix3f portalNormal = poseStack.m_85850_().m_252943_();
        int passTicks = entity.getClientPassTimer();
        float passProgress = 0.0F;
        // Progress rises from 0 to 1 as the pass timer counts down. A timer of 0 or less leaves it
        // at 0, which turns the deformation off.
        if (passTicks > 0) {
            passProgress = Math.max(0.0F, Math.min(1.0F,
                    (PortalEntity.PASS_ANIMATION_DURATION - (passTicks - partialTicks)) / PortalEntity.PASS_ANIMATION_DURATION));
        }
        renderVortexMesh(portalConsumer, portalMatrix, portalNormal, width, height, v0, v1, fullBright, passProgress, orientation);

        poseStack.m_85849_();
        // Called after the pose is restored, so the base renderer sees the caller's pose rather
        // than the portal rotation.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void renderVortexMesh(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                                  float w, float h, float v0, float v1, int light,
                                  float passProgress, int orientation) {
        // Wall portals flip both the bulge direction and the emitted normal to match their
        // opposite facing.
        float normalSign = orientation == PortalEntity.ORIENTATION_WALL ? -1.0f : 1.0f;
        float zDisplacement = 0.0F;
        float liftOffset = 0.0F;
        if (passProgress > 0.0F && passProgress <= 1.0F) {
            // Scales the Z keys by 2w/54; at w = 0.95 a key of 2 becomes about 0.07 blocks.
            float unitScale = 2.0F * w / 54.0F;
            zDisplacement = sampleCatmullRomSpline(BEDROCK_PASS_Z_KEYS, passProgress) * unitScale;
            liftOffset = sampleCatmullRomSpline(BEDROCK_PASS_LIFT_KEYS, passProgress);
        }

        // 8x8 grid portal face
        int GRID = 8;
        float totalZOffset = (zDisplacement + liftOffset) * normalSign;
        // A ripple of 2.5 sine cycles that fades linearly to zero at the end of the pass; at
        // progress 0.2 it is sin(π/2) × 0.8 = 0.8.
        float lateralDecay = passProgress > 0.0F && passProgress <= 1.0F
                ? (float) Math.sin(passProgress * Math.PI * 2.5) * (1.0F - passProgress)
                : 0.0F;

        // Each of the 64 cells emits its own four corners in order, so shared corners are written
        // once per cell (256 vertices in all).
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                int[][] quadIndices = {{col, row}, {col+1, row}, {col+1, row+1}, {col, row+1}};

                for (int i = 0; i < 4; i++) {
                    int c = quadIndices[i][0], r = quadIndices[i][1];
                    float fx = (float) c / GRID;
                    float fy = (float) r / GRID;

                    float gx = fx * 2.0F - 1.0F;
                    float gy = fy * 2.0F - 1.0F;

                    float vx = -w + fx * (2 * w);
                    float vy = -h + fy * (2 * h);

                    // While passing, bulge the center along the normal and add a decaying lateral wobble
                    float vz = 0.0F;
                    if (passProgress > 0.0F && passProgress <= 1.0F) {
                        // The bell is 1 at the centre and 0 on every edge, so the border stays
                        // fixed while the middle moves.
                        float bell = (float) (Math.cos(gx * Math.PI * 0.5)
                                * Math.cos(gy * Math.PI * 0.5));
                        vz = totalZOffset * bell;
                        // Each ripple axis is driven by the other grid coordinate, and both are 0
                        // on the centre lines and scaled down by the bell toward the rim.
                        float waveX = (float) Math.sin(gy * Math.PI) * 0.025F * lateralDecay * bell;
                        float waveY = (float) Math.sin(gx * Math.PI) * 0.025F * lateralDecay * bell;
                        vx += waveX;
                        vy += waveY;
                    }

                    float u = fx;
                    // v runs from v1 on the bottom row to v0 on the top row, which maps the
                    // selected frame onto the face vertically flipped.
                    float v = v1 + fy * (v0 - v1);

                    consumer.m_252986_(matrix, vx, vy, vz).m_6122_(255, 255, 255, 255)
                            .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(light).m_252939_(normal, 0.0F, 0.0F, normalSign).m_5752_();
                }
            }
        }
    }

    private static float evalCatmullRom(float p0, float p1, float p2, float p3, float t) {
        return 0.5F * (2.0F * p1
                + (-p0 + p2) * t
                + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * (t * t)
                + (-p0 + 3.0F * p1 - 3.0F * p2 + p3) * (t * t * t));
    }

    private static float sampleCatmullRomSpline(float[] keys, float progress) {
        // Progress outside (0, 1) clamps to the end keys. Otherwise the segment is found from
        // progress × (keys - 1) and its four neighbours are used.
        if (progress <= 0.0F) return keys[0];
        if (progress >= 1.0F) return keys[keys.length - 1];
        int n = keys.length - 1;
        float scaled = progress * n;
        int idx = (int) scaled;
        if (idx >= n) return keys[n];
        float t = scaled - idx;
        // Neighbour indices are clamped, so the first and last segments repeat their end key.
        // Example: progress 0.5 on the Z keys uses segment 3 with t 0.5 and keys 2, -1, 1, -0.5,
        // which gives -0.09375.
        float p0 = keys[Math.max(0, idx - 1)];
        float p1 = keys[idx];
        float p2 = keys[Math.min(n, idx + 1)];
        float p3 = keys[Math.min(n, idx + 2)];
        return evalCatmullRom(p0, p1, p2, p3, t);
    }
}
