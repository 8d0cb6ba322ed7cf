/*
 * Moves a falling, spinning fleck that lives 35 to 59 ticks and, while f_107218_ is false, spawns
 * trail particles at its own position. It spawns f_123777_ on every tick and the mod's magenta
 * spark on every second tick. Each tick saves the previous position and roll, advances the roll by
 * a per-particle spin, and subtracts gravity scaled by f_107226_. It then moves, applies 2% drag,
 * and adds extra horizontal friction when f_107218_ is set before emitting the trail. Over the
 * final 30% of the lifetime, size and alpha both fall linearly to zero. The provider passes the
 * requested speed through unchanged.
 */
package org.VelroTix.ricks_stuff.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.VelroTix.ricks_stuff.init.ModParticles;

/**
 * Small burning flecks that tumble and fall, trailing flames and sparks while airborne.
 * Shrinks and fades out over the last 30% of its lifetime.
 */
@OnlyIn(Dist.CLIENT)
public class MagentaBurningShrapnelParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    /**
     * Chosen once, from 0.28 to 0.44, so the fade can scale the size down from a fixed reference
     * rather than from an already shrunk value.
     */
    private final float baseQuadSize;
    private final float rotSpeed;

    public MagentaBurningShrapnelParticle(ClientLevel level, double x, double y, double z,
                                              double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        this.f_107225_ = (int)(35 + Math.random() * 25);
        this.baseQuadSize = 0.28f + (float)(Math.random() * 0.16f);
        this.f_107663_ = baseQuadSize;
        this.f_107219_ = true;
        // In this class it is read only in the gravity step, which takes 0.04 × 1.15 = 0.046 off
        // the vertical speed each tick.
        this.f_107226_ = 1.15f;
        this.f_107231_ = (float)(Math.random() * Math.PI * 2);
        // The previous roll starts equal to the current one, so the two match before the first
        // tick advances the roll.
        this.f_107204_ = this.f_107231_;
        // Spin per tick is somewhere between −0.225 and 0.225 radians, so some flecks turn each
        // way.
        this.rotSpeed = (float)((Math.random() - 0.5) * 0.45);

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

        // The old roll is stored before it is advanced, following the same order as the position
        // fields above.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += rotSpeed;

        this.m_108339_(this.sprites);

        // Gravity is applied before the move, so the fleck already drops on its first update.
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Drag removes 2% per tick on every axis, and f_107218_ then cuts the horizontal speed by
        // another 30%. For example, 0.1 becomes 0.098 × 0.7 ≈ 0.069.
        this.f_107215_ *= 0.98;
        this.f_107216_ *= 0.98;
        this.f_107217_ *= 0.98;

        if (this.f_107218_) {
            this.f_107215_ *= 0.7;
            this.f_107217_ *= 0.7;
        }

        // Burning trail — flames and magenta sparks
        if (this.f_107208_ != null && !this.f_107218_) {
            // Trail speed is 15% of the fleck's reversed horizontal speed plus ±0.01 jitter, and
            // 0.02 to 0.05 upward, so the trail drifts behind and rises.
            this.f_107208_.m_7106_(ParticleTypes.f_123777_,
                this.f_107212_, this.f_107213_, this.f_107214_,
                -this.f_107215_ * 0.15 + (Math.random() - 0.5) * 0.02, 0.02 + Math.random() * 0.03,
                -this.f_107217_ * 0.15 + (Math.random() - 0.5) * 0.02
            );
            // The age has already been incremented above, so this fires on every second update.
            // Sparks use 20% of the reversed horizontal speed and a fixed 0.02 upward.
            if (this.f_107224_ % 2 == 0) {
                this.f_107208_.m_7106_(ModParticles.MAGENTA_DIMENSIONAL_SPARK.get(),
                    this.f_107212_, this.f_107213_, this.f_107214_,
                    -this.f_107215_ * 0.2 + (Math.random() - 0.5) * 0.03, 0.02,
                    -this.f_107217_ * 0.2 + (Math.random() - 0.5) * 0.03
                );
            }
        }

        // Single fade phase in last 30% — fully invisible before despawn
        float progress = (float) this.f_107224_ / this.f_107225_;
        // Before 70% nothing is assigned here, so the size stays at baseQuadSize. Example with
        // lifetime 50: at age 45 progress is 0.9 and fadeProgress ≈ 0.67, so alpha and size both
        // drop to about a third.
        if (progress > 0.7f) {
            float fadeProgress = (progress - 0.7f) / 0.3f;
            this.f_107230_ = Math.max(0f, 1f - fadeProgress);
            this.f_107663_ = baseQuadSize * Math.max(0f, 1f - fadeProgress);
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
            // The requested speed goes through unscaled; the constructor copies it directly into
            // the three speed fields.
            return new MagentaBurningShrapnelParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
