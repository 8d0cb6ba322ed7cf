/*
 * Provides a beam particle tinted by its r, g, b arguments whose size, lifetime and speed scale
 * can be set per spawn. The short constructor supplies defaults of size 0.85, a 6-tick lifetime
 * and 10% of the requested speed, then delegates to the full one. Each tick saves the previous
 * position and removes the particle once its age reaches the lifetime. Otherwise it moves, damps
 * speed by 8%, grows the particle by up to 35%, and fades it out over the last 40% of its life.
 * The green, blue and yellow providers use the defaults with a white tint. The magenta provider
 * builds a far larger beam with a random size and lifetime and 22% speed.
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

@OnlyIn(Dist.CLIENT)
public class VortexBeamParticle extends TextureSheetParticle {

    /**
     * Kept so the tick can pass it to m_108339_ again on every update.
     */
    private final SpriteSet sprites;
    private final float baseSize;

    public VortexBeamParticle(ClientLevel level, double x, double y, double z,
                                  double vx, double vy, double vz, float r, float g, float b,
                                  SpriteSet sprites) {
        // With the age check in the tick, the default 6 gives six updating ticks before removal,
        // and 0.10 keeps a tenth of the requested speed.
        this(level, x, y, z, vx, vy, vz, r, g, b, 0.85f, 6, 0.10, sprites);
    }

    public VortexBeamParticle(ClientLevel level, double x, double y, double z,
                                  double vx, double vy, double vz, float r, float g, float b,
                                  float customBaseSize, int customLifetime, double speedMult,
                                  SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // The tint multiplies the sprite's colours; every provider here passes 1, 1, 1, so the
        // sprites appear unchanged.
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;

        // For example, a speedMult of 0.22 turns a requested 0.5 into a starting speed of 0.11.
        this.f_107215_ = vx * speedMult;
        this.f_107216_ = vy * speedMult;
        this.f_107217_ = vz * speedMult;

        // The lifetime is used as given. A lifetime of 0 or less removes the particle on its first
        // tick, before the progress division is ever reached.
        this.f_107225_ = customLifetime;
        this.baseSize = customBaseSize;
        this.f_107663_ = baseSize;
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
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.m_108339_(this.sprites);

        // The move uses the speed from before this tick's damping, so the first step travels at
        // the full scaled speed.
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Dissipate beam velocity over time (fast → slow)
        this.f_107215_ *= 0.92;
        // After the default six ticks the speed is 0.92⁶ ≈ 0.61 of its starting value.
        this.f_107216_ *= 0.92;
        this.f_107217_ *= 0.92;

        // At progress 1 the size reaches 1.35 × baseSize; the default 0.85, for example, ends at
        // about 1.15.
        float progress = (float) this.f_107224_ / this.f_107225_;
        // Grows by up to 35% over its lifetime
        this.f_107663_ = baseSize * (1.0f + progress * 0.35f);

        // Stay opaque until 60%, then fade to invisible by end of lifetime
        if (progress > 0.60f) {
            // With the default lifetime of 6, progress steps by 1/6. At 5/6 ≈ 0.83 the alpha is 1
            // − 0.23/0.40 ≈ 0.42, and at 6/6 it is 0.
            this.f_107230_ = 1.0f - (progress - 0.60f) / 0.40f;
        } else {
            this.f_107230_ = 1.0f;
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class GreenProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public GreenProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // This uses a white tint and the short constructor's defaults; the green, blue and
            // yellow providers differ only by the sprite set they are given.
            return new VortexBeamParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, 1.0f, 1.0f, 1.0f, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class BlueProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public BlueProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new VortexBeamParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, 1.0f, 1.0f, 1.0f, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class MagentaProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public MagentaProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Big, long-lived beam particle
            float size     = 5.5f + (float)(Math.random() * 2.5); // wide beam
            int   lifetime = (int)(20 + Math.random() * 10);       // 20–30 ticks
            // A size from 5.5 up to 8.0 grows by at most 1.35×, to about 7.4 to 10.8. The speed
            // keeps 22% of the request instead of the default 10%.
            return new VortexBeamParticle(level, x, y, z, xSpeed, ySpeed, zSpeed,
                    1.0f, 1.0f, 1.0f, size, lifetime, 0.22, sprites);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class YellowProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public YellowProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // This builds the same default beam as the green and blue providers, using this
            // provider's own sprite set.
            return new VortexBeamParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, 1.0f, 1.0f, 1.0f, sprites);
        }
    }
}
