/*
 * Client particle whose constructor keeps a fifth of the given speed, picks a life of 10 to 19
 * ticks and a base size from 0.08 up to 0.14. Each tick it moves, damps the speed by 0.8 while
 * adding a small upward push, and grows with its tick counter. The nested Provider builds one
 * particle per request from the sprite set it holds.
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
 * Acid bubble: rises slowly to the surface and pops at the end of its life.
 */
@OnlyIn(Dist.CLIENT)
public class AcidBubbleParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    public AcidBubbleParticle(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;
        this.f_107215_ = vx * 0.2;
        this.f_107216_ = vy * 0.2;
        this.f_107217_ = vz * 0.2;
        // Math.random() stays below 1, so the cast gives 10 to 19.
        this.f_107225_ = (int)(10 + Math.random() * 10);
        this.baseSize = 0.08f + (float)(Math.random() * 0.06f);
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
        // A fixed value, the same for every partialTick and position.
        return 0xF000F0;
    }

    @Override
    public void m_5989_() {
        // These copies run before the life check, so they also happen on the removal tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The counter is compared before it is incremented. With a limit of 10, ticks seeing 0 to
        // 9 continue and the one seeing 10 removes the particle, so progress reaches exactly 1 on
        // the last live tick.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.m_108339_(this.sprites);
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        this.f_107215_ *= 0.8;
        // With damping 0.8 and a push of 0.006 per tick, this field settles toward 0.006 / 0.2 =
        // 0.03 whatever its start.
        this.f_107216_ = this.f_107216_ * 0.8 + 0.006;
        this.f_107217_ *= 0.8;

        float progress = (float) this.f_107224_ / this.f_107225_;
        // Size grows linearly to 1.6 times the base; for example, a base of 0.1 ends at 0.16.
        this.f_107663_ = baseSize * (1.0f + progress * 0.6f);
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Each request gets a new particle; the type argument is not used.
            return new AcidBubbleParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
