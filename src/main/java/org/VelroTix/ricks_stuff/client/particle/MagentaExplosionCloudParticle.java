/*
 * Simulates a large smoke cloud, 32 to 49 ticks long, that starts at 45% of the requested speed
 * plus a random push. It decelerates under drag while a constant lift keeps it rising, and it
 * spins very slowly. It grows to 4.8 times its starting size over the first 65% of its life and
 * then fades linearly to zero. Each tick saves the previous position, ages the cloud and removes
 * it at the lifetime. It then refreshes the sprite, saves and advances the roll, moves, damps, and
 * sets size and alpha from the age fraction.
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
 * Large, slow-drifting magenta smoke cloud.
 * Expands outward, rises slowly, then fades.
 */
@OnlyIn(Dist.CLIENT)
public class MagentaExplosionCloudParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float rotSpeed;

    public MagentaExplosionCloudParticle(ClientLevel level, double x, double y, double z,
                                             double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;

        // Strong initial outward velocity + slight upward drift
        this.f_107215_ = vx * 0.45 + (Math.random() - 0.5) * 0.08;
        // The vertical start adds 0.05 to 0.11 upward on top of 45% of the requested value, while
        // the horizontal axes get ±0.04 of jitter.
        this.f_107216_ = vy * 0.45 + 0.05 + Math.random() * 0.06;
        this.f_107217_ = vz * 0.45 + (Math.random() - 0.5) * 0.08;

        this.f_107225_ = (int)(32 + Math.random() * 18);
        // A base of 3.2 to 4.8, multiplied by the 4.8 growth cap below, gives a final size of
        // 15.36 to 23.04.
        this.baseSize = 3.2f + (float)(Math.random() * 1.6f);
        this.f_107663_ = baseSize;
        this.f_107219_ = false;

        // Start with a random roll so clouds don't all face the same way
        this.f_107231_ = (float)(Math.random() * Math.PI * 2);
        // The previous roll starts equal to the current one, so the two agree before the first
        // spin step.
        this.f_107204_ = this.f_107231_;
        this.rotSpeed = (float)((Math.random() - 0.5) * 0.04); // very slow spin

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

        // Very slow overall spin
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotSpeed;

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Drag: fast initial expand, then gradual deceleration
        this.f_107215_ *= 0.93;
        // With a lift of 0.018 and 0.93 drag, vertical speed tends toward 0.018 / 0.07 ≈ 0.26
        // upward, so the cloud keeps rising instead of settling.
        this.f_107216_ = this.f_107216_ * 0.93 + 0.018; // gentle buoyancy / slight rise
        this.f_107217_ *= 0.93;

        // Expand over the first 65% of life, then hold
        float progress = (float) this.f_107224_ / this.f_107225_;
        float sizeMult;
        // Example with lifetime 40: at age 13 progress is 0.325 and expandProgress is 0.5, giving
        // a factor of 2.9. From age 26, where progress is 0.65, the factor holds at 4.8, which
        // matches where the growth curve ends, so there is no jump.
        if (progress < 0.65f) {
            float expandProgress = progress / 0.65f;
            sizeMult = 1.0f + expandProgress * 3.8f; // grows up to 4.8× its base size
        } else {
            sizeMult = 4.8f;
        }
        this.f_107663_ = baseSize * sizeMult;

        // Alpha: fully opaque until 65%, then linear fade to 0
        if (progress > 0.65f) {
            float fadeProgress = (progress - 0.65f) / 0.35f;
            this.f_107230_ = 1.0f - fadeProgress;
        } else {
            this.f_107230_ = 1.0f;
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // The spawn speed goes through unscaled; the constructor applies the 45% factor and
            // the random push.
            return new MagentaExplosionCloudParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
