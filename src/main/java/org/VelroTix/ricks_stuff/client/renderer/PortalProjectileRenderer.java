/*
 * Renders a projectile as a small crossed-quad bolt: a tapered core with a pointed head inside a
 * larger halo of four planes through its long axis. The render pass picks a color texture, turns
 * the pose by the entity's yaw and pitch, and adds a continuous spin. Both mesh builders then read
 * the same final pose and emit quads through shared helpers that give every vertex full-white
 * color and one fixed light value.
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

import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PortalProjectileRenderer extends EntityRenderer<PortalProjectileEntity> {

    private static final ResourceLocation PROJECTILE_GREEN =
        new ResourceLocation("ricks_stuff", "textures/entity/projectile/green_fluid_projectile.png");
    private static final ResourceLocation PROJECTILE_BLUE =
        new ResourceLocation("ricks_stuff", "textures/entity/projectile/blue_fluid_projectile.png");
    private static final ResourceLocation PROJECTILE_YELLOW =
        new ResourceLocation("ricks_stuff", "textures/entity/projectile/yellow_fluid_projectile.png");

    public PortalProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PortalProjectileEntity entity) {
        // Any color other than blue or yellow falls back to the green texture.
        return switch (entity.getColor()) {
            case PortalProjectileEntity.COLOR_BLUE -> PROJECTILE_BLUE;
            case PortalProjectileEntity.COLOR_YELLOW -> PROJECTILE_YELLOW;
            default -> PROJECTILE_GREEN;
        };
    }

    @Override
    public void m_7392_(PortalProjectileEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Paired with the call before the base renderer, so the spin and orientation below stay
        // local to this projectile.
        poseStack.m_85836_();

        float time = entity.f_19797_ + partialTicks;
        int fullBright = 0xF000F0;

        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.portal(m_5478_(entity)));

        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_() - 90.0f));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.m_146909_()));
        // The spin is applied last, so it turns inside the frame already set by yaw and pitch; at
        // 30 degrees per tick it makes a full turn every 12 ticks.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(time * 30.0f));

        float length = 0.55f;
        float coreRadius = 0.07f;
        float haloRadius = 0.18f;

        renderPlasmaCore(poseStack, consumer, length, coreRadius, fullBright);
        // The halo is drawn 1.2 times longer than the core (0.66 against 0.55) so it reaches past
        // both ends.
        renderEnergyAura(poseStack, consumer, length * 1.2f, haloRadius, fullBright);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void renderPlasmaCore(PoseStack poseStack, VertexConsumer consumer, float length, float r, int light) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        // The core is centred on the origin along x: the head tip is at +0.275, the widest square
        // is at 0.0825 with half-size r, and the tail square is at -0.275 with half-size 0.35 r.
        float halfL = length * 0.5F;
        float headX = halfL;
        float tailX = -halfL;
        float midX = halfL * 0.3F;
        float tailR = r * 0.35F;

        // Head faces are quads whose first and last corners both sit at the tip, so each draws as
        // a triangle; together the four form a pyramid sampling the middle of the texture
        // (0.4–0.6).
        quad(consumer, matrix, normal, headX, 0.0F, 0.0F, midX, r, r, midX, -r, r, headX, 0.0F, 0.0F, 0.4F, 0.4F, 0.6F, 0.6F, light);
        quad(consumer, matrix, normal, headX, 0.0F, 0.0F, midX, -r, r, midX, -r, -r, headX, 0.0F, 0.0F, 0.4F, 0.4F, 0.6F, 0.6F, light);
        quad(consumer, matrix, normal, headX, 0.0F, 0.0F, midX, -r, -r, midX, r, -r, headX, 0.0F, 0.0F, 0.4F, 0.4F, 0.6F, 0.6F, light);
        quad(consumer, matrix, normal, headX, 0.0F, 0.0F, midX, r, -r, midX, r, r, headX, 0.0F, 0.0F, 0.4F, 0.4F, 0.6F, 0.6F, light);

        // Four side faces join the ±r square at midX to the smaller tail square, forming a tapered
        // box textured from the 0.2–0.8 region.
        quad(consumer, matrix, normal, midX, r, r, tailX, tailR, tailR, tailX, -tailR, tailR, midX, -r, r, 0.2F, 0.2F, 0.8F, 0.8F, light);
        quad(consumer, matrix, normal, midX, -r, r, tailX, -tailR, tailR, tailX, -tailR, -tailR, midX, -r, -r, 0.2F, 0.2F, 0.8F, 0.8F, light);
        quad(consumer, matrix, normal, midX, -r, -r, tailX, -tailR, -tailR, tailX, tailR, -tailR, midX, r, -r, 0.2F, 0.2F, 0.8F, 0.8F, light);
        quad(consumer, matrix, normal, midX, r, -r, tailX, tailR, -tailR, tailX, tailR, tailR, midX, r, r, 0.2F, 0.2F, 0.8F, 0.8F, light);
    }

    private void renderEnergyAura(PoseStack poseStack, VertexConsumer consumer, float length, float haloRadius, int light) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float halfL = length * 0.5F;

        // The first two halo planes lie flat and upright through the long axis; the next two are
        // rotated 45 degrees.
        quad(consumer, matrix, normal, -halfL, -haloRadius, 0.0F, halfL, -haloRadius, 0.0F, halfL, haloRadius, 0.0F, -halfL, haloRadius, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, light);
        quad(consumer, matrix, normal, -halfL, 0.0F, -haloRadius, halfL, 0.0F, -haloRadius, halfL, 0.0F, haloRadius, -halfL, 0.0F, haloRadius, 0.0F, 0.0F, 1.0F, 1.0F, light);

        // Multiplying by 0.707, close to 1/√2, keeps the diagonal plane edges at about haloRadius
        // from the axis (0.127 on each of two axes for a radius of 0.18).
        float diagR = haloRadius * 0.707F;
        quad(consumer, matrix, normal, -halfL, -diagR, -diagR, halfL, -diagR, -diagR, halfL, diagR, diagR, -halfL, diagR, diagR, 0.0F, 0.0F, 1.0F, 1.0F, light);
        quad(consumer, matrix, normal, -halfL, -diagR, diagR, halfL, -diagR, diagR, halfL, diagR, -diagR, -halfL, diagR, -diagR, 0.0F, 0.0F, 1.0F, 1.0F, light);
    }

    private void quad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                      float x1, float y1, float z1, float x2, float y2, float z2,
                      float x3, float y3, float z3, float x4, float y4, float z4,
                      float u1, float v1, float u2, float v2, int light) {
        // Corners 1 and 2 take v1 and corners 3 and 4 take v2, while u alternates u1, u2, u2, u1,
        // so each quad maps one rectangle of the texture.
        vertex(consumer, matrix, normal, x1, y1, z1, u1, v1, light);
        vertex(consumer, matrix, normal, x2, y2, z2, u2, v1, light);
        vertex(consumer, matrix, normal, x3, y3, z3, u2, v2, light);
        vertex(consumer, matrix, normal, x4, y4, z4, u1, v2, light);
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                        float x, float y, float z, float u, float v, int light) {
        // Every vertex gets the same upward normal, transformed by the pose's normal matrix,
        // whatever the quad's real facing, along with opaque white color and the default overlay.
        consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }
}
