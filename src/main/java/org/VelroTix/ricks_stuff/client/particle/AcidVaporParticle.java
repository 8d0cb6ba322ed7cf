/*
 * Client particle that keeps three tenths of the given speed, lives 30 to 49 ticks and starts at a
 * base size from 0.30 up to 0.45. Each tick it moves, damps the speed by 0.9 with a small upward
 * push, grows to at most 1.4 times its base, and lowers f_107230_ from 1 toward 0 along a quarter
 * sine. The nested Provider builds one particle per request from its sprite set.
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
 * Acid vapour: rises slowly above the acid, grows and fades out.
 */
@OnlyIn(Dist.CLIENT)
public class AcidVaporParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    public AcidVaporParticle(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;
        this.f_107215_ = vx * 0.3;
        this.f_107216_ = vy * 0.3;
        this.f_107217_ = vz * 0.3;
        // 30 to 49 ticks, since Math.random() stays below 1.
        this.f_107225_ = (int)(30 + Math.random() * 20);
        this.baseSize = 0.30f + (float)(Math.random() * 0.15f);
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

        // Same post-increment check as the bubble particle, so progress reaches 1 on the last tick
        // that runs.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.m_108339_(this.sprites);
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        this.f_107215_ *= 0.9;
        // With 0.9 damping, this field settles toward 0.004 / 0.1 = 0.04 per tick.
        this.f_107216_ = this.f_107216_ * 0.9 + 0.004;
        this.f_107217_ *= 0.9;

        float progress = (float) this.f_107224_ / this.f_107225_;
        // A base of 0.3 ends at 0.42.
        this.f_107663_ = baseSize * (1.0f + progress * 0.4f);
        // Progress 0 gives 1, 0.5 gives about 0.71, and 1 gives 0 on the last live tick.
        this.f_107230_ = (float) Math.sin((1.0f - progress) * Math.PI * 0.5);
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // The type argument is unused; only the held sprite set matters.
            return new AcidVaporParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
