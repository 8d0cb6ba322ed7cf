/*
 * Draws procedural fire for a damaged cruiser. The entry method turns the ship's motion into a
 * wind vector in the ship's own frame. It then draws two thruster plumes while the ship is
 * crashing, and three flames over the rear deck whenever intensity is high enough. Each flame is a
 * set of planes rotated about its axis, and each plane is cut into segments whose width, length
 * and bend come from sines of one shared time value and from that wind. Every segment is written
 * twice: a wide, dim layer to outerConsumer and a narrow, bright layer to coreConsumer. The pose
 * stack is translated to the emitter's origin before drawing and restored afterwards.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.joml.Matrix4f;

public class CatastrophicFireRenderer {
    /**
     * Plane angles step by PI over this count, so the eight planes span half a turn (0 to 157.5
     * degrees) and together form a round plume.
     */
    private static final int THRUSTER_PLANES = 8;
    /**
     * With seven segments, u steps by 1/7 from 0 to 1; each segment costs four vertices per layer.
     */
    private static final int THRUSTER_SEGMENTS = 7;
    /**
     * The widest point is at u = 0.25, where the envelope is 1.25, giving about 0.525 before
     * wobble.
     */
    private static final float THRUSTER_BASE_RADIUS = 0.42f;
    
    /**
     * Four deck planes sit at 0, 45, 90 and 135 degrees, and five deck segments step u by 0.2.
     */
    private static final int DECK_PLANES = 4;
    private static final int DECK_SEGMENTS = 5;
    
    public static void renderEngineFire(SpaceCruiserEntity ship, PoseStack poseStack, 
                                       VertexConsumer coreConsumer, VertexConsumer outerConsumer, 
                                       float partialTicks, float intensity) {
        // Every alpha below is scaled by intensity, so anything under this threshold is skipped
        // rather than drawn nearly invisible.
        if (intensity <= 0.05f) return;
        
        // This single value feeds every sine phase below; partialTicks gives it a fractional part
        // between whole counter values.
        float time = ship.f_19797_ + partialTicks;
        Vec3 worldMotion = ship.m_20184_();
        float yaw = Mth.m_14189_(partialTicks, ship.f_19859_, ship.m_146908_());
        float pitch = Mth.m_14189_(partialTicks, ship.f_19860_, ship.m_146909_());
        float roll = ship.getInterpolatedRoll(partialTicks);
        Vec3 localWind = toLocalWind(worldMotion, yaw, pitch, roll);

        // Thruster plumes appear only while crashing. The seeds 101 and 202 shift their sine
        // phases so the two plumes don't flicker in step.
        if (ship.isCrashing()) {
            renderThrusterFlames(poseStack, coreConsumer, outerConsumer, 
                    SpaceCruiserEntity.THRUSTER_LEFT, time, intensity, localWind, 101);
            renderThrusterFlames(poseStack, coreConsumer, outerConsumer, 
                    SpaceCruiserEntity.THRUSTER_RIGHT, time, intensity, localWind, 202);
        }

        // The deck fire is drawn whether or not the ship is crashing; ship.isBroken() selects its
        // short, windless form.
        renderRearDeckFire(poseStack, coreConsumer, outerConsumer, 
                SpaceCruiserEntity.REAR_HOOD_DECK, time, intensity, localWind, ship.isBroken());
    }
    
    private static void renderThrusterFlames(PoseStack poseStack, VertexConsumer coreConsumer, VertexConsumer outerConsumer, 
                                            Vec3 origin, float time, float intensity, Vec3 wind, int seed) {
        // This call is paired with m_85849_ at the end of the method, so the translation to origin
        // applies only to this plume's vertices.
        poseStack.m_85836_();
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        
        var pose = poseStack.m_85850_().m_252922_();
        
        // Length grows with intensity and pulses by 10 percent either way. At intensity 1 the base
        // is 2.6 units, varying from 2.34 to 2.86.
        float baseLength = (1.65f + 0.95f * intensity) * (1.0f + 0.10f * (float)Math.sin(time * 0.65f + seed));
        float windSpeed = (float) wind.m_82553_();
        // Only wind above 0.2 stretches the flame, at 0.7 per unit, capped at 1.2 extra. For
        // example, wind speed 1.0 adds 0.56, and the cap is reached from about 1.91.
        if (windSpeed > 0.2f) {
            baseLength += Math.min(1.2f, (windSpeed - 0.2f) * 0.7f);
        }

        float windX = Mth.m_14036_((float) wind.f_82479_ * 0.25f, -0.6f, 0.6f);
        float windY = Mth.m_14036_((float) wind.f_82480_ * 0.25f, -0.6f, 0.6f);
        // The flame extends along negative z. Clamping windZ to [-1, 0] means wind can only push
        // the tip further back, never fold it toward the nozzle.
        float windZ = Mth.m_14036_((float) wind.f_82481_ * 0.25f, -1.0f, 0.0f);
        
        for (int p = 0; p < THRUSTER_PLANES; p++) {
            float planeAngle = (float)(p * Math.PI / THRUSTER_PLANES);
            float cosP = (float)Math.cos(planeAngle);
            float sinP = (float)Math.sin(planeAngle);
            // Each plane gets its own phase, so neighbouring planes wobble out of step instead of
            // pulsing as one sheet.
            float planePhase = p * 0.75f + seed * 0.2f;
            
            for (int s = 0; s < THRUSTER_SEGMENTS; s++) {
                float u0 = (float)s / THRUSTER_SEGMENTS;
                float u1 = (float)(s + 1) / THRUSTER_SEGMENTS;
                
                // Non-linear width profile: widens near the nozzle, then tapers to the tip
                float env0 = u0 < 0.25f ? 0.85f + 0.4f * (u0 / 0.25f) : 1.25f * (1.0f - (u0 - 0.25f) / 0.75f);
                // Both branches give 1.25 at u = 0.25, so the width has no step there. The
                // envelope starts at 0.85 at u = 0 and falls to 0 at u = 1, closing the tip to a
                // point. At u = 1/7 it is about 1.08.
                float env1 = u1 < 0.25f ? 0.85f + 0.4f * (u1 / 0.25f) : 1.25f * (1.0f - (u1 - 0.25f) / 0.75f);
                
                // Turbulence wobble travelling along the flame
                float wave0 = 1.0f + 0.16f * (float)Math.sin(time * 1.5f - u0 * 3.5f + planePhase);
                float wave1 = 1.0f + 0.16f * (float)Math.sin(time * 1.5f - u1 * 3.5f + planePhase);
                
                float w0Outer = THRUSTER_BASE_RADIUS * env0 * wave0;
                float w1Outer = THRUSTER_BASE_RADIUS * env1 * wave1;
                
                // The wind offset scales with u to the power 1.25. It is zero at the nozzle, so
                // the plume stays attached, and grows faster toward the tip, curving the flame.
                float z0 = -u0 * baseLength + windZ * (float)Math.pow(u0, 1.25f);
                float z1 = -u1 * baseLength + windZ * (float)Math.pow(u1, 1.25f);
                float cx0 = windX * (float)Math.pow(u0, 1.25f);
                float cy0 = windY * (float)Math.pow(u0, 1.25f);
                float cx1 = windX * (float)Math.pow(u1, 1.25f);
                float cy1 = windY * (float)Math.pow(u1, 1.25f);
                
                // Outer flame glow
                float a0Out = (1.0f - u0 * 0.85f) * 0.88f * intensity;
                // Outer alpha fades from 0.88 times intensity at the nozzle to about 0.13 times
                // intensity at the tip.
                float a1Out = (1.0f - u1 * 0.85f) * 0.88f * intensity;
                float r0Out = Mth.m_14179_(u0, 1.0f, 0.75f);
                float g0Out = Mth.m_14179_(u0, 0.52f, 0.05f);
                float b0Out = 0.01f;
                float r1Out = Mth.m_14179_(u1, 1.0f, 0.75f);
                float g1Out = Mth.m_14179_(u1, 0.52f, 0.05f);
                float b1Out = 0.01f;
                
                // The four corners go near-left, near-right, far-right, far-left along the plane
                // direction (cosP, sinP), keeping one winding for every segment.
                outerConsumer.m_252986_(pose, cx0 - cosP * w0Outer, cy0 - sinP * w0Outer, z0).m_85950_(r0Out, g0Out, b0Out, a0Out).m_5752_();
                outerConsumer.m_252986_(pose, cx0 + cosP * w0Outer, cy0 + sinP * w0Outer, z0).m_85950_(r0Out, g0Out, b0Out, a0Out).m_5752_();
                outerConsumer.m_252986_(pose, cx1 + cosP * w1Outer, cy1 + sinP * w1Outer, z1).m_85950_(r1Out, g1Out, b1Out, a1Out).m_5752_();
                outerConsumer.m_252986_(pose, cx1 - cosP * w1Outer, cy1 - sinP * w1Outer, z1).m_85950_(r1Out, g1Out, b1Out, a1Out).m_5752_();
                
                // Bright core flame component
                if (u0 < 0.7f) {
                    // The core covers only segments whose near end is below 0.7, which with seven
                    // segments means the first five. Dividing by 0.7 runs the core's colour and
                    // alpha over its own length. coreU1 of the last core segment is about 1.02,
                    // which leaves alpha near 0.08 times intensity.
                    float coreU0 = u0 / 0.7f;
                    float coreU1 = u1 / 0.7f;
                    float w0Core = w0Outer * 0.52f;
                    float w1Core = w1Outer * 0.52f;
                    
                    float a0Core = (1.0f - coreU0 * 0.90f) * 0.95f * intensity;
                    float a1Core = (1.0f - coreU1 * 0.90f) * 0.95f * intensity;
                    
                    float r0Core = 1.0f;
                    float g0Core = Mth.m_14179_(coreU0, 1.0f, 0.65f);
                    float b0Core = Mth.m_14179_(coreU0, 0.78f, 0.00f);
                    float r1Core = 1.0f;
                    float g1Core = Mth.m_14179_(coreU1, 1.0f, 0.65f);
                    float b1Core = Mth.m_14179_(coreU1, 0.78f, 0.00f);
                    
                    // The core sits 0.02 further along z than the outer layer at the same u, so
                    // the two layers never share a surface.
                    coreConsumer.m_252986_(pose, cx0 - cosP * w0Core, cy0 - sinP * w0Core, z0 + 0.02f).m_85950_(r0Core, g0Core, b0Core, a0Core).m_5752_();
                    coreConsumer.m_252986_(pose, cx0 + cosP * w0Core, cy0 + sinP * w0Core, z0 + 0.02f).m_85950_(r0Core, g0Core, b0Core, a0Core).m_5752_();
                    coreConsumer.m_252986_(pose, cx1 + cosP * w1Core, cy1 + sinP * w1Core, z1 + 0.02f).m_85950_(r1Core, g1Core, b1Core, a1Core).m_5752_();
                    coreConsumer.m_252986_(pose, cx1 - cosP * w1Core, cy1 - sinP * w1Core, z1 + 0.02f).m_85950_(r1Core, g1Core, b1Core, a1Core).m_5752_();
                }
            }
        }
        // Without this restore, the translation to origin would carry over into later drawing.
        poseStack.m_85849_();
    }
    
    /**
     * All three deck flames share one translated frame. When isLanded is true, the wind bend is
     * removed and every height is cut to 60 percent.
     */
    private static void renderRearDeckFire(PoseStack poseStack, VertexConsumer coreConsumer, VertexConsumer outerConsumer, 
                                          Vec3 origin, float time, float intensity, Vec3 wind, boolean isLanded) {
        poseStack.m_85836_();
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        var pose = poseStack.m_85850_().m_252922_();
        
        // The deck bend is weaker than the thrusters'. windZ is clamped to [-0.6, 0], so these
        // flames only lean backwards.
        float windX = isLanded ? 0.0f : Mth.m_14036_((float) wind.f_82479_ * 0.2f, -0.4f, 0.4f);
        float windZ = isLanded ? 0.0f : Mth.m_14036_((float) wind.f_82481_ * 0.25f, -0.6f, 0.0f);
        float heightMult = isLanded ? 0.6f : 1.0f;
        
        // The centre flame has radius 0.35. Two smaller side flames sit at x = -0.65 and x =
        // +0.65, slightly lower and 0.22 along z. Their distinct seeds desynchronise the pulses.
        renderDeckBreach(pose, coreConsumer, outerConsumer, 0.0f, 0.0f, 0.0f, 0.35f, 0.95f * heightMult, time, intensity, windX, windZ, 11);
        renderDeckBreach(pose, coreConsumer, outerConsumer, -0.65f, -0.02f, 0.22f, 0.25f, 0.75f * heightMult, time, intensity, windX, windZ, 22);
        renderDeckBreach(pose, coreConsumer, outerConsumer, 0.65f, -0.02f, 0.22f, 0.25f, 0.75f * heightMult, time, intensity, windX, windZ, 33);
        
        poseStack.m_85849_();
    }
    
    private static void renderDeckBreach(Matrix4f pose, VertexConsumer coreConsumer, VertexConsumer outerConsumer, 
                                         float offsetX, float offsetY, float offsetZ, float radius, float baseHeight, 
                                         float time, float intensity, float windX, float windZ, int seed) {
        // Height rises with intensity and pulses by 12 percent. For the centre flame at intensity
        // 1, 0.95 times 1.05 gives about 1.0, varying from about 0.88 to 1.12.
        float dynamicHeight = baseHeight * (0.8f + 0.25f * intensity) * (1.0f + 0.12f * (float)Math.sin(time * 0.85f + seed));
        
        // These planes span x and z around a vertical axis, because deck flames rise along y
        // instead of trailing along z.
        for (int p = 0; p < DECK_PLANES; p++) {
            float planeAngle = (float)(p * Math.PI / DECK_PLANES);
            float cosP = (float)Math.cos(planeAngle);
            float sinP = (float)Math.sin(planeAngle);
            float planePhase = p * 0.8f + seed * 0.25f;
            
            for (int s = 0; s < DECK_SEGMENTS; s++) {
                float u0 = (float)s / DECK_SEGMENTS;
                float u1 = (float)(s + 1) / DECK_SEGMENTS;
                
                float wave0 = 1.0f + 0.14f * (float)Math.sin(time * 1.4f - u0 * 3.0f + planePhase);
                float wave1 = 1.0f + 0.14f * (float)Math.sin(time * 1.4f - u1 * 3.0f + planePhase);
                
                // Width tapers linearly to a quarter of the radius at the top, so, unlike the
                // thruster plume, the deck flame stays open at its tip.
                float w0 = radius * (1.0f - u0 * 0.75f) * wave0;
                float w1 = radius * (1.0f - u1 * 0.75f) * wave1;
                
                float y0 = offsetY + u0 * dynamicHeight;
                float y1 = offsetY + u1 * dynamicHeight;
                
                float cx0 = offsetX + windX * (float)Math.pow(u0, 1.25f);
                float cz0 = offsetZ + windZ * (float)Math.pow(u0, 1.25f);
                float cx1 = offsetX + windX * (float)Math.pow(u1, 1.25f);
                float cz1 = offsetZ + windZ * (float)Math.pow(u1, 1.25f);
                
                // Outer flame layer
                float a0Out = (1.0f - u0 * 0.85f) * 0.85f * intensity;
                float a1Out = (1.0f - u1 * 0.85f) * 0.85f * intensity;
                float r0Out = Mth.m_14179_(u0, 1.0f, 0.80f);
                float g0Out = Mth.m_14179_(u0, 0.48f, 0.05f);
                float b0Out = 0.01f;
                float r1Out = Mth.m_14179_(u1, 1.0f, 0.80f);
                float g1Out = Mth.m_14179_(u1, 0.48f, 0.05f);
                float b1Out = 0.01f;
                
                outerConsumer.m_252986_(pose, cx0 - cosP * w0, y0, cz0 - sinP * w0).m_85950_(r0Out, g0Out, b0Out, a0Out).m_5752_();
                outerConsumer.m_252986_(pose, cx0 + cosP * w0, y0, cz0 + sinP * w0).m_85950_(r0Out, g0Out, b0Out, a0Out).m_5752_();
                outerConsumer.m_252986_(pose, cx1 + cosP * w1, y1, cz1 + sinP * w1).m_85950_(r1Out, g1Out, b1Out, a1Out).m_5752_();
                outerConsumer.m_252986_(pose, cx1 - cosP * w1, y1, cz1 - sinP * w1).m_85950_(r1Out, g1Out, b1Out, a1Out).m_5752_();
                
                // Bright inner burning core
                float w0Core = w0 * 0.52f;
                // The deck core runs the full height at 52 percent width, and its alpha falls from
                // 0.95 to about 0.05 times intensity.
                float w1Core = w1 * 0.52f;
                
                float a0Core = (1.0f - u0 * 0.95f) * 0.95f * intensity;
                float a1Core = (1.0f - u1 * 0.95f) * 0.95f * intensity;
                
                float r0Core = 1.0f;
                float g0Core = Mth.m_14179_(u0, 1.0f, 0.65f);
                float b0Core = Mth.m_14179_(u0, 0.78f, 0.00f);
                float r1Core = 1.0f;
                float g1Core = Mth.m_14179_(u1, 1.0f, 0.65f);
                float b1Core = Mth.m_14179_(u1, 0.78f, 0.00f);
                
                // The 0.01 lift in y keeps the core off the outer layer's surface.
                coreConsumer.m_252986_(pose, cx0 - cosP * w0Core, y0 + 0.01f, cz0 - sinP * w0Core).m_85950_(r0Core, g0Core, b0Core, a0Core).m_5752_();
                coreConsumer.m_252986_(pose, cx0 + cosP * w0Core, y0 + 0.01f, cz0 + sinP * w0Core).m_85950_(r0Core, g0Core, b0Core, a0Core).m_5752_();
                coreConsumer.m_252986_(pose, cx1 + cosP * w1Core, y1 + 0.01f, cz1 + sinP * w1Core).m_85950_(r1Core, g1Core, b1Core, a1Core).m_5752_();
                coreConsumer.m_252986_(pose, cx1 - cosP * w1Core, y1 + 0.01f, cz1 - sinP * w1Core).m_85950_(r1Core, g1Core, b1Core, a1Core).m_5752_();
            }
        }
    }
    
    // Rotates the reversed world motion into the ship's local frame (yaw, then pitch, then roll)
    private static Vec3 toLocalWind(Vec3 worldMotion, float yaw, float pitch, float roll) {
        // Motion is negated so the wind points against travel. For example, with zero yaw, pitch
        // and roll, motion (0, 0, 1) becomes wind (0, 0, -1), which the thruster clamp turns into
        // a backward push of 0.25.
        double vx = -worldMotion.f_82479_;
        double vy = -worldMotion.f_82480_;
        double vz = -worldMotion.f_82481_;
        
        // For example, at yaw 90 the reversed motion (1, 0, 0) maps to (0, 0, -1).
        float yawRad = (float) Math.toRadians(yaw);
        float cosY = (float) Math.cos(yawRad);
        float sinY = (float) Math.sin(yawRad);
        double x1 = vx * cosY + vz * sinY;
        double y1 = vy;
        double z1 = -vx * sinY + vz * cosY;

        // Pitch and roll use negated angles, rotating about the x axis here and the z axis below.
        float pitchRad = (float) Math.toRadians(-pitch);
        float cosP = (float) Math.cos(pitchRad);
        float sinP = (float) Math.sin(pitchRad);
        double x2 = x1;
        double y2 = y1 * cosP - z1 * sinP;
        double z2 = y1 * sinP + z1 * cosP;

        float rollRad = (float) Math.toRadians(-roll);
        float cosR = (float) Math.cos(rollRad);
        float sinR = (float) Math.sin(rollRad);
        double x3 = x2 * cosR - y2 * sinR;
        double y3 = x2 * sinR + y2 * cosR;
        double z3 = z2;
        
        return new Vec3(x3, y3, z3);
    }
}
