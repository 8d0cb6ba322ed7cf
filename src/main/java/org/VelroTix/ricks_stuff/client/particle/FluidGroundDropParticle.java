/*
 * Shows a flat, motionless puddle on the ground that lives 35 to 59 ticks, stays fully opaque
 * until 65% of its life and then fades linearly to nothing. Each tick copies the current position
 * into the previous-position fields, advances the age, removes the particle once the age reaches
 * the lifetime, and otherwise reselects the sprite and sets the alpha. Instead of the inherited
 * quad, the render method draws its own horizontal square. That square is turned by a random fixed
 * angle and placed between the previous and current positions by partialTicks. The three providers
 * differ only in the sprite set handed to their constructors.
 */
package org.VelroTix.ricks_stuff.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Slowly fading fluid puddle particle.
 * Rendered as a flat quad just above the surface it was spawned on.
 */
@OnlyIn(Dist.CLIENT)
public class FluidGroundDropParticle extends TextureSheetParticle {

    /**
     * Kept so the tick can pass it to m_108339_ again on every update, after the constructor's
     * first call.
     */
    private final SpriteSet sprites;
    /**
     * Chosen once here, between 0.45 and 0.70, and copied into f_107663_; nothing in this class
     * rescales it later, so a puddle keeps its size while fading.
     */
    private final float baseSize;

    public FluidGroundDropParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        // Zero speeds go to the parent and the speed fields are zeroed again below; the tick never
        // calls a move, so the puddle stays where it was spawned.
        super(level, x, y, z, 0, 0, 0);
        this.sprites = sprites;

        // A white tint leaves the sprite's own colours unchanged, so the colour comes from
        // whichever sprite set a provider passes in.
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;

        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;

        // 35 plus a random value just under 25, truncated by the int cast, so the lifetime is 35
        // to 59 ticks.
        this.f_107225_ = (int)(35 + Math.random() * 25);
        this.baseSize = 0.45f + (float)(Math.random() * 0.25);
        this.f_107663_ = baseSize;
        // Random angle from 0 to 2π radians that the render method uses to turn the square about
        // the vertical axis; the tick never changes it, so each puddle keeps one orientation.
        this.f_107231_ = (float)(Math.random() * Math.PI * 2);
        this.f_107219_ = false;

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public void m_5989_() {
        // The position never changes here, so after this copy the previous and current positions
        // are equal and the interpolation in the render method yields a steady point.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment compares the old age. With a lifetime of 40, calls 1 to 40 update the
        // particle and call 41 removes it.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.m_108339_(this.sprites);

        // Start fading out in the last 35% of lifetime
        float progress = (float) this.f_107224_ / this.f_107225_;
        // Example with lifetime 40: at age 30 progress is 0.75, so f_107230_ becomes 1 − 0.10/0.35
        // ≈ 0.71; at age 40 progress is 1 and it reaches 0.
        if (progress > 0.65f) {
            this.f_107230_ = 1.0f - (progress - 0.65f) / 0.35f;
        } else {
            this.f_107230_ = 1.0f;
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 pos = camera.m_90583_();
        // Interpolate from the previous to the current position by partialTicks, then subtract the
        // camera position so the vertices are placed relative to the camera.
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - pos.m_7096_());
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - pos.m_7098_()) + 0.015f; // micro-offset above surface
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - pos.m_7094_());

        // f_107663_ is used as half the side length: the corners sit at ±size along the two
        // rotated axes, so a size of 0.5 gives a one-block square.
        float size = this.f_107663_;
        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        int light = this.m_6355_(partialTicks);

        // Horizontal quad rotated by the particle's random roll
        float cosR = Mth.m_14089_(this.f_107231_);
        float sinR = Mth.m_14031_(this.f_107231_);

        // Quad corners in local (rotated) space, projected to horizontal world space
        float ax = (-cosR - sinR) * size;
        float az = (-sinR + cosR) * size;
        float bx = ( cosR - sinR) * size;
        float bz = ( sinR + cosR) * size;
        float cx = ( cosR + sinR) * size;
        float cz = ( sinR - cosR) * size;
        float dx = (-cosR + sinR) * size;
        float dz = (-sinR - cosR) * size;

        // Every vertex carries the same tint and f_107230_, so the fade is even across the whole
        // puddle. The u0/u1 and v0/v1 pairs map the sprite's corners onto a to d in the same
        // order.
        consumer.m_5483_(px + ax, py, pz + az).m_7421_(u0, v1).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        consumer.m_5483_(px + bx, py, pz + bz).m_7421_(u1, v1).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        consumer.m_5483_(px + cx, py, pz + cz).m_7421_(u1, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        consumer.m_5483_(px + dx, py, pz + dz).m_7421_(u0, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
    }

    // ---- Providers for each fluid drop type ----

    @OnlyIn(Dist.CLIENT)
    public static class BlueProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public BlueProvider(SpriteSet sprites) { this.sprites = sprites; }
        /**
         * The speed arguments are ignored, so a puddle is motionless whatever speed the spawner
         * asks for.
         */
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new FluidGroundDropParticle(level, x, y, z, sprites);
        }
    }

    /**
     * Works the same as the blue provider; only the sprite set passed to the constructor differs.
     */
    @OnlyIn(Dist.CLIENT)
    public static class GreenProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public GreenProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new FluidGroundDropParticle(level, x, y, z, sprites);
        }
    }

    /**
     * Works the same as the blue provider; only the sprite set passed to the constructor differs.
     */
    @OnlyIn(Dist.CLIENT)
    public static class YellowProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public YellowProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new FluidGroundDropParticle(level, x, y, z, sprites);
        }
    }
}
