/*
 * Draws the space cruiser entity each frame. It computes yaw and pitch from partialTicks and two
 * entity values each, takes roll from the entity, and applies the three turns before drawing
 * anything. The body and 0.7-alpha dome come first, then extra layers picked by entity state:
 * headlight cones, thruster jets, engine fire and a reentry shockwave. Each of these helpers
 * receives the same turned pose stack. The base class render runs last, after the closing pose
 * stack call.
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.client.model.SpaceCruiserModel;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.joml.Matrix4f;

public class SpaceCruiserRenderer extends EntityRenderer<SpaceCruiserEntity> {
    
    /**
     * One model instance, shared by every cruiser this renderer draws.
     */
    private final SpaceCruiserModel model;
    
    public SpaceCruiserRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new SpaceCruiserModel();
        // Shadow radius
        this.f_114477_ = 3.5f;
    }
    
    @Override
    public void m_7392_(SpaceCruiserEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14189_(partialTicks, entity.f_19860_, entity.m_146909_());
        float roll = entity.getInterpolatedRoll(partialTicks);
        
        // The order yaw, pitch, roll is significant: roll turns about the already pitched frame,
        // so reordering these calls changes the final orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));

        
        // Render opaque body
        VertexConsumer bodyConsumer = buffer.m_6299_(RenderType.m_110458_(m_5478_(entity)));
        model.renderBody(poseStack, bodyConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        
        // Render translucent dome
        VertexConsumer domeConsumer = buffer.m_6299_(PortalRenderTypes.spaceCruiserDome(m_5478_(entity)));
        model.renderDome(poseStack, domeConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 0.7f);

        // Both cones write to the same buffer. Each call undoes its own translation, so the second
        // cone is not shifted by the first.
        if (entity.isHeadlightsOn()) {
            VertexConsumer beamConsumer = buffer.m_6299_(RenderType.m_110502_());
            
            renderHeadlightBeam(poseStack, beamConsumer, SpaceCruiserEntity.HEADLIGHT_LEFT);
            renderHeadlightBeam(poseStack, beamConsumer, SpaceCruiserEntity.HEADLIGHT_RIGHT);
        }
        
        // Thrusters are hidden while crashing or broken, even if the engine flag is on.
        if (entity.isEngineOn() && !entity.isCrashing() && !entity.isBroken()) {
            VertexConsumer thrusterConsumer = buffer.m_6299_(PortalRenderTypes.THRUSTER_FLAME);
            ThrusterFlameRenderer.renderThrusterJets(entity, poseStack, thrusterConsumer, partialTicks);
        }
        
        float health = entity.getHealth();
        // A cruiser at zero health that is neither crashing nor broken can show fire and thruster
        // jets together. Fire intensity is 1.0 while crashing and 0.85 otherwise.
        boolean isDestroyed = health <= 0.0f || entity.isCrashing() || entity.isBroken();
        
        if (isDestroyed) {
            float fireIntensity = entity.isCrashing() ? 1.0f : 0.85f;
            VertexConsumer coreConsumer = buffer.m_6299_(PortalRenderTypes.CATASTROPHIC_FIRE_CORE);
            VertexConsumer outerConsumer = buffer.m_6299_(PortalRenderTypes.CATASTROPHIC_FIRE_OUTER);
            CatastrophicFireRenderer.renderEngineFire(entity, poseStack, coreConsumer, outerConsumer, partialTicks, fireIntensity);
        }
        
        // The velocity length is scaled by 72; for example, a length of 3.0 gives 216.
        double speedKmh = entity.m_20184_().m_82553_() * 72.0;
        float reentryIntensity = 0.0f;
        
        if (speedKmh > 180.0) {
            // Rises linearly from 0 at 180 to 1 at 240 and is capped there. A speed of 216 gives
            // (216 - 180) / 60 = 0.6.
            reentryIntensity = (float) Math.min(1.0, (speedKmh - 180.0) / 60.0);
        }
        
        // Skips faint shockwaves: intensity 0.02 corresponds to 181.2, so any speed up to that
        // draws nothing.
        if (reentryIntensity > 0.02f) {
            VertexConsumer shockwaveConsumer = buffer.m_6299_(PortalRenderTypes.REENTRY_PLASMA_SHIELD);
            ReentryShockwaveRenderer.renderShockwave(entity, poseStack, shockwaveConsumer, partialTicks, reentryIntensity);
        }
        
        poseStack.m_85849_();
        // Called after the closing pose stack call, so the base class draws without the cruiser's
        // turns.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
    
    /**
     * Renders a headlight beam as a cone of light.
     */
    private void renderHeadlightBeam(PoseStack poseStack, VertexConsumer consumer, Vec3 origin) {
        // Paired with the call at the end, so this headlight's translation is undone before the
        // next beam.
        poseStack.m_85836_();
        
        // Translate to headlight position
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        
        // Captured after the translation, so every vertex below is placed relative to the
        // headlight and follows the cruiser's turns.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        
        // Light cone parameters
        int segments = 12; // Number of segments around the cone
        float startRadius = 0.35f; // Radius at headlight (source)
        float endRadius = 6.5f; // Radius at end of beam
        float length = 36.0f; // Length of beam in blocks
        
        // Color: warm white/yellow
        float r = 1.0f;
        float g = 0.95f;
        float b = 0.7f;
        // Each quad gives its two start vertices alphaNear and its two end vertices alphaFar, so
        // the beam fades along its length.
        float alphaNear = 0.28f; // Brighter near source
        float alphaFar = 0.0f; // Fades to transparent at end
        
        // Render light cone as quads
        for (int i = 0; i < segments; i++) {
            // Each of the 12 segments spans 30 degrees. The last one ends at 2π, which closes the
            // ring.
            float angle1 = (float) (i * 2 * Math.PI / segments);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);
            
            // Start of beam (at headlight)
            float x1_start = (float) Math.cos(angle1) * startRadius;
            float y1_start = (float) Math.sin(angle1) * startRadius;
            float x2_start = (float) Math.cos(angle2) * startRadius;
            float y2_start = (float) Math.sin(angle2) * startRadius;
            
            // End of beam (projects forward)
            float x1_end = (float) Math.cos(angle1) * endRadius;
            float y1_end = (float) Math.sin(angle1) * endRadius;
            float x2_end = (float) Math.cos(angle2) * endRadius;
            float y2_end = (float) Math.sin(angle2) * endRadius;
            
            // Render quad with gradient
            // 0️⃣ START — BOTTOM
            consumer.m_252986_(pose, x1_start, y1_start, 0).m_85950_(r, g, b, alphaNear).m_5752_();
            // 1️⃣ START — TOP
            consumer.m_252986_(pose, x2_start, y2_start, 0).m_85950_(r, g, b, alphaNear).m_5752_();
            // 2️⃣ END — TOP
            consumer.m_252986_(pose, x2_end, y2_end, length).m_85950_(r, g, b, alphaFar).m_5752_();
            // 3️⃣ END — BOTTOM
            consumer.m_252986_(pose, x1_end, y1_end, length).m_85950_(r, g, b, alphaFar).m_5752_();
        }
        
        poseStack.m_85849_();
    }
    
    @Override
    public ResourceLocation m_5478_(SpaceCruiserEntity entity) {
        // The same texture constant the item renderer uses, so the body and dome look the same in
        // the world and in item form.
        return SpaceCruiserModel.TEXTURE;
    }
}
