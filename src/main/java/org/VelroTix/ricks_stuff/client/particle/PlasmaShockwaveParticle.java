/*
 * Client particle that never moves: its speed fields are zeroed whatever the request passes, and
 * each tick only advances its counter, grows its size and lowers f_107230_. Life is 15 to 19 ticks
 * and the base size is fixed at 0.5, so on the last live tick the size is 4.5 and f_107230_ is 0.
 * Five nested providers build the same particle and differ only in the sprite set each is
 * constructed with.
 */
package org.VelroTix.ricks_stuff.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Plasma shockwave: stays where it was spawned, grows fast and fades out.
 */
@OnlyIn(Dist.CLIENT)
public class PlasmaShockwaveParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    public PlasmaShockwaveParticle(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;
        // vx, vy and vz are ignored, so speed given at spawn has no effect.
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;
        // 15 to 19 ticks, since Math.random() stays below 1.
        this.f_107225_ = (int)(15 + Math.random() * 5);
        this.baseSize = 0.5f;
        this.f_107219_ = false;
        this.f_107663_ = baseSize;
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
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Post-increment check: progress reaches exactly 1 on the last live tick.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.m_108339_(this.sprites);
        // No m_6257_ call is made here, so the position stays where it spawned.
        float progress = (float) this.f_107224_ / this.f_107225_;
        // Size grows ninefold over the life: 0.5 at the start, 2.5 at progress 0.5, and 4.5 at
        // progress 1.
        this.f_107663_ = baseSize * (1.0f + progress * 8.0f);
        // Falls linearly: 0.75 at a quarter of the life and 0 at the end.
        this.f_107230_ = 1.0f - progress;
    }

    @OnlyIn(Dist.CLIENT)
    public static class GreenProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public GreenProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new PlasmaShockwaveParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class BlueProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public BlueProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new PlasmaShockwaveParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class YellowProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public YellowProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new PlasmaShockwaveParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class MagentaProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public MagentaProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new PlasmaShockwaveParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class BloodProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public BloodProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new PlasmaShockwaveParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
