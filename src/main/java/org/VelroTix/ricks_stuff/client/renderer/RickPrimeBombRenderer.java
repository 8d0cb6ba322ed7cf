/*
 * Renders the RickPrimeBombEntity in the world. The bomb model's texture and light depend on the
 * entity's armed and flashing state, and its tilt comes from the entity's roll. Once the sphere
 * phase starts, two nested textured spheres are drawn through PortalRenderTypes.portal. m_5478_
 * picks the texture, render3DSphere builds the sphere mesh, and m_7392_ does all the drawing
 * inside one push/pop before handing over to the superclass. The texture constants are public, and
 * RickPrimeBombItemRenderer reuses the ON one.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.VelroTix.ricks_stuff.client.model.RickPrimeBombModel;
import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RickPrimeBombRenderer extends EntityRenderer<RickPrimeBombEntity> {
    public static final ResourceLocation BOMB_TEXTURE_ON = new ResourceLocation("ricks_stuff", "textures/entity/bomb/bomb_texture_on.png");
    public static final ResourceLocation BOMB_TEXTURE_FLASH = new ResourceLocation("ricks_stuff", "textures/entity/bomb/bomb_texture_flash.png");
    public static final ResourceLocation BOMB_TEXTURE_OFF = new ResourceLocation("ricks_stuff", "textures/entity/bomb/bomb_texture_off.png");
    public static final ResourceLocation ENERGY_SPHERE_TEXTURE = new ResourceLocation("ricks_stuff", "textures/particle/magenta_energy_sphere.png");

    private final RickPrimeBombModel model = new RickPrimeBombModel();

    public RickPrimeBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.4f;
    }

    @Override
    public void m_7392_( RickPrimeBombEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,  MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Raises everything by 0.532 before the roll, so the tilt pivots about that point and the
        // spheres are centred there too.
        poseStack.m_85837_(0.0, 0.532, 0.0);

        float rollAngle = entity.getRollAngle(partialTicks);
        float rollYaw = entity.getRollYaw(partialTicks);

        // Tilts by rollAngle about an axis set by rollYaw: turn so that axis lines up, roll, then
        // turn back, since −rollYaw + 90 and rollYaw − 90 cancel. Example: rollYaw 90 gives turns
        // of 0° and 0°, so only the roll applies. Angles of 0.01 or less skip all three rotations.
        if (Math.abs(rollAngle) > 0.01f) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-rollYaw + 90));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-rollAngle));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rollYaw - 90));
        }

        ResourceLocation texture = m_5478_(entity);
        // While flashing, the fixed packed value 0xF000F0 replaces the packedLight passed in, so
        // the model's light no longer depends on its surroundings.
        int light = entity.isFlashing() ? 0xF000F0 : packedLight;
        VertexConsumer modelConsumer = buffer.m_6299_(RenderType.m_110458_(texture));
        model.render(poseStack, modelConsumer, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);

        // Spheres are allowed while the entity reports the sphere expanding, or once the fuse
        // reaches FUSE_BEEP_END. The radius check below still hides them at 0.01 or less, which
        // also keeps render3DSphere from dividing by a zero radius.
        if (entity.isSphereExpanding() || entity.getFuse() >= RickPrimeBombEntity.FUSE_BEEP_END) {
            float sphereRadius = entity.getSphereRadius(partialTicks);

            if (sphereRadius > 0.01f) {
                // Ticks plus the frame fraction drive both spheres. Example at time 10: the core
                // turns 120°, the outer shell turns −80°, and pulse = 1 + 0.06·sin(7) ≈ 1.039.
                float time = entity.f_19797_ + partialTicks;

                // Each sphere has its own push/pop so its spin does not add to the other's; both
                // still inherit the lift and roll applied above.
                poseStack.m_85836_();
                poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 12.0f));
                VertexConsumer coreConsumer = buffer.m_6299_(PortalRenderTypes.portal(ENERGY_SPHERE_TEXTURE));
                // Core sphere: 65% of the radius, 14 stacks by 18 slices, u scrolling forward,
                // colour 255 on all four channels.
                render3DSphere(poseStack, coreConsumer, sphereRadius * 0.65f, 14, 18, time * 0.04f, 255, 255, 255, 255);
                poseStack.m_85849_();

                poseStack.m_85836_();
                float pulse = 1.0f + 0.06f * (float) Math.sin(time * 0.7f);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-time * 8.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(15.0f));
                VertexConsumer outerConsumer = buffer.m_6299_(PortalRenderTypes.portal(ENERGY_SPHERE_TEXTURE));
                // Outer sphere: full radius times pulse, 16 by 22, u scrolling the other way,
                // colour (255, 140, 240) with alpha 235, tilted 15° on top of its spin.
                render3DSphere(poseStack, outerConsumer, sphereRadius * pulse, 16, 22, -time * 0.025f, 255, 140, 240, 235);
                poseStack.m_85849_();
            }
        }

        // Popped before the superclass call, so super.m_7392_ receives the pose exactly as the
        // caller passed it.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Builds a sphere of quads. Stacks run from θ = 0 at +y to π at −y, and each stack is cut into
     * slices around y. Positions are radius·(sinθ cosφ, cosθ, sinθ sinφ). Normals are those
     * positions divided by radius, giving unit outward vectors, so radius must not be zero. v runs
     * 0..1 down the sphere; u runs 0..1 around it plus uOffset, which can take u past 1. In the
     * top stack two corners sit at the pole, so those quads collapse to triangles.
     */
    private void render3DSphere(PoseStack poseStack,  VertexConsumer consumer, float radius, int stacks, int slices, float uOffset, int r, int g, int b, int a) {
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();
        for (int j = 0; j < stacks; j++) {
            float theta1 = (float) (Math.PI * j / stacks);
            float theta2 = (float) (Math.PI * (j + 1) / stacks);
            float y1 = radius * (float) Math.cos(theta1);
            float y2 = radius * (float) Math.cos(theta2);
            float r1 = radius * (float) Math.sin(theta1);
            float r2 = radius * (float) Math.sin(theta2);
            float v1 = (float) j / stacks;
            float v2 = (float) (j + 1) / stacks;
            for (int i = 0; i < slices; i++) {
                float phi1 = (float) (2.0 * Math.PI * i / slices);
                float phi2 = (float) (2.0 * Math.PI * (i + 1) / slices);
                float x11 = r1 * (float) Math.cos(phi1);
                float z11 = r1 * (float) Math.sin(phi1);
                float x21 = r2 * (float) Math.cos(phi1);
                float z21 = r2 * (float) Math.sin(phi1);
                float x22 = r2 * (float) Math.cos(phi2);
                float z22 = r2 * (float) Math.sin(phi2);
                float x12 = r1 * (float) Math.cos(phi2);
                float z12 = r1 * (float) Math.sin(phi2);
                float u1 = (float) i / slices + uOffset;
                float u2 = (float) (i + 1) / slices + uOffset;
                // Corners go (θ1,φ1), (θ2,φ1), (θ2,φ2), (θ1,φ2). Every vertex gets the same
                // colour, OverlayTexture.f_118083_ and the fixed light 0xF000F0, so the sphere's
                // look does not depend on the light where the entity stands.
                consumer.m_252986_(mat, x11, y1, z11).m_6122_(r, g, b, a).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x11 / radius, y1 / radius, z11 / radius).m_5752_();
                consumer.m_252986_(mat, x21, y2, z21).m_6122_(r, g, b, a).m_7421_(u1, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x21 / radius, y2 / radius, z21 / radius).m_5752_();
                consumer.m_252986_(mat, x22, y2, z22).m_6122_(r, g, b, a).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x22 / radius, y2 / radius, z22 / radius).m_5752_();
                consumer.m_252986_(mat, x12, y1, z12).m_6122_(r, g, b, a).m_7421_(u2, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x12 / radius, y1 / radius, z12 / radius).m_5752_();
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(RickPrimeBombEntity entity) {
        // The unarmed check comes first, so an unarmed bomb shows OFF even when isFlashing is
        // true.
        if (!entity.isArmed()) return BOMB_TEXTURE_OFF;
        return entity.isFlashing() ? BOMB_TEXTURE_FLASH : BOMB_TEXTURE_ON;
    }
}
