/*
 * Draws a self-destructing gun entity as its gun item lying flat, plus a timed sequence of glowing
 * effects driven by the entity's fuse counter. The main render method computes a fractional fuse
 * value once, then compares it against fixed tick windows to choose which effects appear and how
 * large they are. The windows overlap, so several phases draw together; for example, the funnel,
 * orb and white core all draw between 180 and 185. Each effect helper builds its geometry from
 * sin/cos rings and emits four vertices per face into a buffer obtained from
 * PortalRenderTypes.portal for one texture. The helpers share no state beyond the pose stack
 * passed down, and every helper that calls m_85836_ matches it with m_85849_ before returning.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.entity.SelfDestructGunEntity;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SelfDestructGunRenderer extends EntityRenderer<SelfDestructGunEntity> {
    /**
     * Every texture here is wrapped by PortalRenderTypes.portal at draw time; SKY_BEAM_TEXTURE is
     * also used for the feeding beam and is what m_5478_ returns.
     */
    private static final ResourceLocation SKY_BEAM_TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/self_destruct/sky_beam.png");
    private static final ResourceLocation GROUND_PORTAL_TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/self_destruct/ground_portal_disc.png");
    private static final ResourceLocation ORB_TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/self_destruct/energy_orb.png");
    private static final ResourceLocation ORB_SWIRL_TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/self_destruct/orb_swirl_ring.png");
    private static final ResourceLocation FUNNEL_TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/self_destruct/singularity_funnel.png");
    // Texture for the Hyper Beam, the orb core and the white detonation core
    private static final ResourceLocation HYPER_BEAM_TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/self_destruct/hyper_beam.png");

    /**
     * Taken from the provider context in the constructor and used only to draw the entity's gun
     * item each frame.
     */
    private final ItemRenderer itemRenderer;

    public SelfDestructGunRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
        this.f_114477_ = 0.3f;
    }

    @Override
    public void m_7392_(SelfDestructGunEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Adding partialTicks makes fuse fractional, so every size, angle and scroll below moves
        // smoothly between ticks instead of stepping once per tick; all phase windows compare
        // against this value.
        float fuse = entity.getFuse() + partialTicks;

        // This inner pair brackets the 0.08 lift, the 90-unit turn about Axis.f_252529_ and the
        // 0.85 scale so they apply only to the gun item and not to the effects drawn afterward.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.08, 0.0);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
        poseStack.m_85841_(0.85f, 0.85f, 0.85f);
        ItemStack gunStack = entity.getGunItem();
        // The gun stack is read from the entity each frame and drawn with the GROUND display
        // context and the light passed in, with the entity's level and m_19879_ value as the last
        // arguments.
        itemRenderer.m_269128_(gunStack, ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();

        // ==========================================
        // PHASE 1: INITIATION & SKY BREACH COMMENCES (Ticks 105 - 185)
        // Ground Warp Portal opens, pulses, then shrinks away
        // ==========================================
        if (fuse >= 105 && fuse < 185) {
            // Portal radius has three stages: it grows linearly from 0 to 2.2 over ticks 105-125
            // (fuse 115 gives 10/20*2.2 = 1.1), wobbles at 2.2 ± 0.15 until 160, then shrinks
            // linearly over 25 ticks (fuse 172.5 gives 2.2*0.5 = 1.1), floored at 0.05 as the
            // window closes at 185.
            float portalRadius;
            if (fuse < 125) {
                portalRadius = ((fuse - 105) / 20f) * 2.2f;
            } else if (fuse < 160) {
                portalRadius = 2.2f + (float) Math.sin(fuse * 0.3f) * 0.15f;
            } else {
                float shrink = (fuse - 160) / 25f;
                portalRadius = Math.max(0.05f, 2.2f * (1f - shrink));
            }
            renderGroundPortal(poseStack, buffer, portalRadius, fuse);
        }

        // Vertical atmospheric sky column breach channel
        if (fuse >= SelfDestructGunEntity.FUSE_START_EXPLOSION) {
            // Before tick 185 the column is a thin sky beam 128 tall whose radius breathes between
            // 0.14 and 0.22 at alpha 240; from 185 it swaps to the hyper beam texture, twice as
            // tall and fully opaque.
            if (fuse < 185) {
                float beamR = 0.18f + (float) Math.sin(fuse * 0.5f) * 0.04f;
                renderVerticalBeam(poseStack, buffer, SKY_BEAM_TEXTURE, beamR, 128f, fuse, 240);
            } else {
                // PHASE 3 proxy blast column exploding into an astronomical Hyper Beam
                float prog = (fuse - 185f) / 20f;
                // A 2.2 power curve makes growth start slow and accelerate: fuse 195 gives prog
                // 0.5 and a radius of about 0.2 + 0.218*5.5 ≈ 1.4, and fuse 205 gives 5.7; no
                // upper clamp is applied, so the radius keeps growing while this branch runs.
                float hyperRadius = 0.2f + (float) Math.pow(prog, 2.2) * 5.5f;
                renderVerticalBeam(poseStack, buffer, HYPER_BEAM_TEXTURE, hyperRadius, 256f, fuse, 255);
            }
        }

        // ==========================================
        // PHASE 2: THE REVERSE-FEED PHENOMENON (Ticks 115 - 185)
        // ==========================================
        if (fuse >= 115 && fuse < 185) {
            // Whichever branch runs sets orbY and orbRadius, and the orb draw below shares them,
            // so both branches must assign both.
            float orbY;
            float orbRadius;

            // Before 160 a feeding beam runs from 0.12 up to orbY - 0.6*orbRadius, and
            // renderFeedingBeam skips it whenever that end is not above 0.12. At fuse 125, orbY ≈
            // 1.08 and a radius of about 2.2 give an end near -0.24, so the beam shows only for
            // roughly ticks 115-120 and again from about 131.
            if (fuse < 160) {
                // LIFT-OFF: Connector beam feeds from ground level up to the rising orb (up to 3.1)
                float prog = (fuse - 115) / 45f;
                // Over ticks 115-160 the orb centre climbs linearly from 0.5 to 3.1 (fuse 137.5
                // gives prog 0.5 and y 1.8), ending at the height where the collapse branch starts
                // it.
                orbY = 0.5f + prog * 2.6f;
                // The radius inflates from 0 to 2.2 over the first 10 ticks, then wobbles by ±0.1.
                orbRadius = (fuse < 125) ? ((fuse - 115) / 10f) * 2.2f : 2.2f + (float) Math.sin(fuse * 0.4f) * 0.1f;

                // Anchor reverse fueling channel at the gun/ground surface to rise to the cell
                renderFeedingBeam(poseStack, buffer, 0.12, orbY - (orbRadius * 0.6), 0.22f, fuse);
            } else {
                // THE COLLAPSE TRANSFER TAKES PLACE: ORB SUCKS INTO UPPER FUNNEL
                float t = (fuse - 160f) / 25f;
                // Orb sinks from 3.1 down to 0.15 just above the ground while shrinking
                orbY = 3.1f * (1f - t) + 0.15f * t;
                // After 160, t runs from 0 to 1 over 25 ticks and both position and size blend
                // linearly: fuse 172.5 gives t 0.5, orbY 1.625 and radius 1.19; the same t drives
                // the funnel.
                orbRadius = 2.2f * (1f - t) + 0.18f * t;

                // TOP FUNNEL appears and warps overhead
                renderFunnelCollapse(poseStack, buffer, t, fuse);
            }

            // PHASE 4: Delicate, rushing rotating high-speed spiral orb energy swirl
            renderRisingOrb(poseStack, buffer, orbY, orbRadius, fuse);
        }

        // ==========================================
        // PHASE 5: DETONATION (Ticks 180 - 188)
        // ==========================================
        if (fuse >= 180 && fuse < 188) {
            // Drawn at a fixed radius of 0.45 just above the ground over ticks 180-188, so it
            // overlaps both the collapsing orb and the first ticks of the hyper beam.
            renderWhiteCore(poseStack, buffer, 0.45f, fuse);
        }

        // Matches the m_85836_ call at the top of the method before super.m_7392_ runs last, after
        // all effect geometry has been queued.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Draws a flat disc at y 0.02 as 24 wedges that turn by 0.08 radians per fuse tick. Each wedge
     * is sent as four vertices with the centre repeated, so each four-vertex face collapses to a
     * triangle. UVs map the disc onto the circle inscribed in the texture, centred at 0.5, 0.5,
     * with an opaque centre and the rim at alpha 240.
     */
    private void renderGroundPortal(PoseStack poseStack, MultiBufferSource buffer, float radius, float fuse) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.02, 0.0); // Keep matching raised ground height
        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.portal(GROUND_PORTAL_TEXTURE));
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        int segments = 24;
        float angleOffset = fuse * 0.08f;
        for (int i = 0; i < segments; i++) {
            float a1 = (float) (i * Math.PI * 2.0 / segments) + angleOffset;
            float a2 = (float) ((i + 1) * Math.PI * 2.0 / segments) + angleOffset;
            float x1 = (float) Math.cos(a1) * radius;
            float z1 = (float) Math.sin(a1) * radius;
            float x2 = (float) Math.cos(a2) * radius;
            float z2 = (float) Math.sin(a2) * radius;

            float u1 = 0.5f + (float) Math.cos(a1) * 0.5f;
            float v1 = 0.5f + (float) Math.sin(a1) * 0.5f;
            float u2 = 0.5f + (float) Math.cos(a2) * 0.5f;
            float v2 = 0.5f + (float) Math.sin(a2) * 0.5f;

            consumer.m_252986_(mat, 0f, 0f, 0f).m_6122_(255, 255, 255, 255).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x1, 0f, z1).m_6122_(255, 255, 255, 240).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x2, 0f, z2).m_6122_(255, 255, 255, 240).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, 0f, 0f, 0f).m_6122_(255, 255, 255, 255).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        poseStack.m_85849_();
    }

    /**
     * Builds an open eight-sided tube from y 0 up to height, with no caps. u wraps once around the
     * tube, and v spans 8 units from bottom to top, starting at -fuse*0.25 so the texture scrolls
     * over time. Every vertex takes the same alpha and an upward normal.
     */
    private void renderVerticalBeam(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, float radius, float height, float fuse, int alpha) {
        poseStack.m_85836_();
        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.portal(texture));
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        int sides = 8;
        float vOffset = -fuse * 0.25f;
        for (int i = 0; i < sides; i++) {
            float a1 = (float) (i * Math.PI * 2.0 / sides);
            float a2 = (float) ((i + 1) * Math.PI * 2.0 / sides);
            float x1 = (float) Math.cos(a1) * radius;
            float z1 = (float) Math.sin(a1) * radius;
            float x2 = (float) Math.cos(a2) * radius;
            float z2 = (float) Math.sin(a2) * radius;

            float u1 = (float) i / sides;
            float u2 = (float) (i + 1) / sides;

            consumer.m_252986_(mat, x1, 0f, z1).m_6122_(255, 255, 255, alpha).m_7421_(u1, vOffset).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x2, 0f, z2).m_6122_(255, 255, 255, alpha).m_7421_(u2, vOffset).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x2, height, z2).m_6122_(255, 255, 255, alpha).m_7421_(u2, vOffset + 8f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x1, height, z1).m_6122_(255, 255, 255, alpha).m_7421_(u1, vOffset + 8f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        poseStack.m_85849_();
    }

    private void renderFeedingBeam(PoseStack poseStack, MultiBufferSource buffer, double startY, double endY, float radius, float fuse) {
        // Returning here happens before any pose-stack call, so nothing is left open; this is how
        // an orb low enough to reach the anchor hides the beam.
        if (endY <= startY) return;
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, startY, 0.0);
        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.portal(SKY_BEAM_TEXTURE));
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        // The v span is h*2, so texture density per block stays constant as the beam lengthens (a
        // 1.5-block beam covers 3 units of v), unlike the fixed 8-unit span in renderVerticalBeam;
        // it also scrolls faster, at 0.3 per tick.
        float h = (float) (endY - startY);
        int sides = 8;
        float vOffset = -fuse * 0.3f;
        for (int i = 0; i < sides; i++) {
            float a1 = (float) (i * Math.PI * 2.0 / sides);
            float a2 = (float) ((i + 1) * Math.PI * 2.0 / sides);
            float x1 = (float) Math.cos(a1) * radius;
            float z1 = (float) Math.sin(a1) * radius;
            float x2 = (float) Math.cos(a2) * radius;
            float z2 = (float) Math.sin(a2) * radius;

            float u1 = (float) i / sides;
            float u2 = (float) (i + 1) / sides;

            consumer.m_252986_(mat, x1, 0f, z1).m_6122_(255, 255, 255, 255).m_7421_(u1, vOffset).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x2, 0f, z2).m_6122_(255, 255, 255, 255).m_7421_(u2, vOffset).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x2, h, z2).m_6122_(255, 255, 255, 255).m_7421_(u2, vOffset + h * 2f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, x1, h, z1).m_6122_(255, 255, 255, 255).m_7421_(u1, vOffset + h * 2f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        poseStack.m_85849_();
    }

    /**
     * Everything here is positioned at orbY and spun by fuse*8 about Axis.f_252436_;
     * render3DSphere reads the matrices after that rotation, so both spheres inherit the spin.
     */
    private void renderRisingOrb(PoseStack poseStack, MultiBufferSource buffer, float orbY, float radius, float fuse) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, orbY, 0.0);

        // Fast spin of the whole orb around the vertical axis
        float rotation = fuse * 8f;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));

        // Render the swirling glowing energy core
        VertexConsumer coreConsumer = buffer.m_6299_(PortalRenderTypes.portal(HYPER_BEAM_TEXTURE));
        // The inner core sits at 65% of the radius, fully opaque, with its texture scrolling at
        // +0.04 per tick.
        render3DSphere(poseStack, coreConsumer, radius * 0.65f, 12, 16, fuse * 0.04f, 255);

        // Wrap dynamic high-intensity portal shell or gravity containment mantle
        VertexConsumer orbConsumer = buffer.m_6299_(PortalRenderTypes.portal(ORB_TEXTURE));
        // The outer shell is at full radius, slightly more finely segmented and at alpha 240, with
        // u scrolling the opposite way at half the core's rate.
        render3DSphere(poseStack, orbConsumer, radius, 14, 20, -fuse * 0.02f, 240);

        // Integrate rotating delicate spiral orbital energy swirl line
        VertexConsumer swirlConsumer = buffer.m_6299_(PortalRenderTypes.portal(ORB_SWIRL_TEXTURE));
        // The nested bracket confines the counter-rotation and tilt to the ribbon. Combined with
        // the outer spin, the ribbon's net turn is -0.6 times rotation: at fuse 10, 80 and then
        // -128 give a net of -48.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation * 1.6f)); // Counter-rotate swirl ribbon
        poseStack.m_252781_(Axis.f_252403_.m_252977_(28f)); // Tilt ribbon angle to adhere to spherical wrap
        // sMat and sNorm must be read after both rotations; reading them earlier would draw an
        // untilted, unrotated ribbon.
        Matrix4f sMat = poseStack.m_85850_().m_252922_();
        Matrix3f sNorm = poseStack.m_85850_().m_252943_();
        // The ribbon is a 20-segment band at 1.3 times the shell radius and 0.44 tall, with u
        // going once around and v from 0 at its lower edge to 1 at its upper edge.
        float swirlR = radius * 1.3f;
        int sSides = 20;
        for (int i = 0; i < sSides; i++) {
            float a1 = (float) (i * Math.PI * 2.0 / sSides);
            float a2 = (float) ((i + 1) * Math.PI * 2.0 / sSides);
            float x1 = (float) Math.cos(a1) * swirlR;
            float z1 = (float) Math.sin(a1) * swirlR;
            float x2 = (float) Math.cos(a2) * swirlR;
            float z2 = (float) Math.sin(a2) * swirlR;

            float u1 = (float) i / sSides;
            float u2 = (float) (i + 1) / sSides;

            swirlConsumer.m_252986_(sMat, x1, -0.22f, z1).m_6122_(255, 255, 255, 240).m_7421_(u1, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(sNorm, 0f, 1f, 0f).m_5752_();
            swirlConsumer.m_252986_(sMat, x2, -0.22f, z2).m_6122_(255, 255, 255, 240).m_7421_(u2, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(sNorm, 0f, 1f, 0f).m_5752_();
            swirlConsumer.m_252986_(sMat, x2, 0.22f, z2).m_6122_(255, 255, 255, 240).m_7421_(u2, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(sNorm, 0f, 1f, 0f).m_5752_();
            swirlConsumer.m_252986_(sMat, x1, 0.22f, z1).m_6122_(255, 255, 255, 240).m_7421_(u1, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(sNorm, 0f, 1f, 0f).m_5752_();
        }
        // Closes the ribbon bracket; the next call closes the one opened before the translation to
        // orbY.
        poseStack.m_85849_();

        poseStack.m_85849_();
    }

    /**
     * Builds a latitude/longitude sphere in the caller's current pose without adding its own
     * transform, so callers position it first. The latitude angle runs from 0 to π, top (y =
     * +radius) to bottom, so 12 stacks give 15-degree bands. Each cell is one quad whose normals
     * are position divided by radius, pointing out from the centre.
     */
    private void render3DSphere(PoseStack poseStack, VertexConsumer consumer, float radius, int stacks, int slices, float uOffset, int alpha) {
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        for (int j = 0; j < stacks; j++) {
            float theta1 = (float) (Math.PI * j / stacks);
            float theta2 = (float) (Math.PI * (j + 1) / stacks);

            float y1 = radius * (float) Math.cos(theta1);
            float y2 = radius * (float) Math.cos(theta2);
            float r1 = radius * (float) Math.sin(theta1);
            float r2 = radius * (float) Math.sin(theta2);

            // v runs from 0 at the top pole to 1 at the bottom, while u goes once around and is
            // shifted by uOffset, which callers tie to fuse to scroll the texture.
            float v1 = (float) j / stacks;
            float v2 = (float) (j + 1) / stacks;

            for (int i = 0; i < slices; i++) {
                float phi1 = (float) (Math.PI * 2.0 * i / slices);
                float phi2 = (float) (Math.PI * 2.0 * (i + 1) / slices);

                float x11 = r1 * (float) Math.cos(phi1);
                float z11 = r1 * (float) Math.sin(phi1);
                float x21 = r2 * (float) Math.cos(phi1);
                float z21 = r2 * (float) Math.sin(phi1);
                float x22 = r2 * (float) Math.cos(phi2);
                float z22 = r2 * (float) Math.sin(phi2);
                float x12 = r1 * (float) Math.cos(phi2);
                float z12 = r1 * (float) Math.sin(phi2);

                float u1 = ((float) i / slices) + uOffset;
                float u2 = ((float) (i + 1) / slices) + uOffset;

                consumer.m_252986_(mat, x11, y1, z11).m_6122_(255, 255, 255, alpha).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x11 / radius, y1 / radius, z11 / radius).m_5752_();
                consumer.m_252986_(mat, x21, y2, z21).m_6122_(255, 255, 255, alpha).m_7421_(u1, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x21 / radius, y2 / radius, z21 / radius).m_5752_();
                consumer.m_252986_(mat, x22, y2, z22).m_6122_(255, 255, 255, alpha).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x22 / radius, y2 / radius, z22 / radius).m_5752_();
                consumer.m_252986_(mat, x12, y1, z12).m_6122_(255, 255, 255, alpha).m_7421_(u2, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, x12 / radius, y1 / radius, z12 / radius).m_5752_();
            }
        }
    }

    /**
     * Draws a 16-sided cone from a fixed narrow ring (radius 0.15 at y 0.1) up to a top ring that
     * falls and narrows with progress. Progress 0 gives the top at y 3.1 with radius 2.2; 0.5
     * gives y 2.015 with radius 1.1; 1 gives y 0.93 with radius 0, closing the top to a point.
     */
    private void renderFunnelCollapse(PoseStack poseStack, MultiBufferSource buffer, float progress, float fuse) {
        poseStack.m_85836_();
        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.portal(FUNNEL_TEXTURE));

        // Funnel top descends and narrows as the collapse progresses
        float topY = 3.1f * (1f - progress * 0.7f);
        float topRadius = 2.2f * (1f - progress);
        float botRadius = 0.15f;

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        int sides = 16;
        // v scrolls with +fuse*0.3, opposite in sign to the beams, and spans exactly one unit from
        // the top ring to the bottom ring.
        float vOff = fuse * 0.3f;
        for (int i = 0; i < sides; i++) {
            float a1 = (float) (i * Math.PI * 2.0 / sides);
            float a2 = (float) ((i + 1) * Math.PI * 2.0 / sides);

            float xt1 = (float) Math.cos(a1) * topRadius;
            float zt1 = (float) Math.sin(a1) * topRadius;
            float xt2 = (float) Math.cos(a2) * topRadius;
            float zt2 = (float) Math.sin(a2) * topRadius;

            float xb1 = (float) Math.cos(a1) * botRadius;
            float zb1 = (float) Math.sin(a1) * botRadius;
            float xb2 = (float) Math.cos(a2) * botRadius;
            float zb2 = (float) Math.sin(a2) * botRadius;

            float u1 = (float) i / sides;
            float u2 = (float) (i + 1) / sides;

            consumer.m_252986_(mat, xb1, 0.1f, zb1).m_6122_(255, 255, 255, 255).m_7421_(u1, vOff + 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, xb2, 0.1f, zb2).m_6122_(255, 255, 255, 255).m_7421_(u2, vOff + 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, xt2, topY, zt2).m_6122_(255, 255, 255, 255).m_7421_(u2, vOff).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            consumer.m_252986_(mat, xt1, topY, zt1).m_6122_(255, 255, 255, 255).m_7421_(u1, vOff).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        poseStack.m_85849_();
    }

    /**
     * Draws one opaque sphere at y 0.15 with 10 stacks and 14 slices, sized by the radius passed
     * in and with the texture scrolling at 0.05 per tick.
     */
    private void renderWhiteCore(PoseStack poseStack, MultiBufferSource buffer, float radius, float fuse) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.15, 0.0);
        VertexConsumer consumer = buffer.m_6299_(PortalRenderTypes.portal(HYPER_BEAM_TEXTURE));
        render3DSphere(poseStack, consumer, radius, 10, 14, fuse * 0.05f, 255);
        poseStack.m_85849_();
    }

    /**
     * Returns SKY_BEAM_TEXTURE for every entity; the argument is not read.
     */
    @Override
    public ResourceLocation m_5478_(SelfDestructGunEntity entity) {
        return SKY_BEAM_TEXTURE;
    }
}
