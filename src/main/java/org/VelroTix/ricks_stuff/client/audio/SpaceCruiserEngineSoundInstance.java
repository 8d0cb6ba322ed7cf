/*
 * Drives a ship's engine sound. Each m_7788_ call ends the sound through m_119609_ once the ship
 * is m_213877_. Otherwise it copies the ship's coordinates and picks a target pitch and volume for
 * one of three states: engine off, landed, or flying. The targets are not written directly: both
 * fields move toward them through Mth.m_14179_ with factor 0.14f, and only the volume target is
 * scaled by Config.spaceCruiserEngineVolume.
 */
package org.VelroTix.ricks_stuff.client.audio;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;

/**
 * Looping engine sound that follows the ship; pitch and volume track speed, boost and engine state.
 */
public class SpaceCruiserEngineSoundInstance extends AbstractTickableSoundInstance {

    private final SpaceCruiserEntity ship;

    public SpaceCruiserEngineSoundInstance(SpaceCruiserEntity ship) {
        super(ModSounds.SPACE_CRUISER_ENGINE.get(), SoundSource.NEUTRAL, SoundInstance.m_235150_());
        this.ship = ship;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.1f;
        this.f_119574_ = 1.0f;
        this.f_119575_ = ship.m_20185_();
        this.f_119576_ = ship.m_20186_();
        this.f_119577_ = ship.m_20189_();
    }

    @Override
    public void m_7788_() {
        if (ship.m_213877_()) {
            m_119609_();
            return;
        }

        this.f_119575_ = ship.m_20185_();
        this.f_119576_ = ship.m_20186_();
        this.f_119577_ = ship.m_20189_();

        boolean hasPilot = ship.m_6688_() != null;
        float speed = (float) ship.m_20184_().m_82553_();
        boolean boosting = ship.isBoosting();
        boolean isLanded = ship.isLanded();

        float targetVolume;
        float targetPitch;

        // Engine off is tested first, so a landed or flying ship with its engine off still gets
        // volume target 0 and pitch target 0.5.
        if (!ship.isEngineOn()) {
            targetVolume = 0.0f;
            targetPitch = 0.5f;
        } else if (isLanded) {
            float groundSpeed = (float) ship.m_20184_().m_165924_();
            targetPitch = 0.7f + Mth.m_14036_(groundSpeed * 0.5f, 0.0f, 0.35f);
            targetVolume = hasPilot ? 0.35f + Mth.m_14036_(groundSpeed * 0.4f, 0.0f, 0.35f) : 0.12f;
        } else {
            // Multiplying by 20 and then 3.6 turns speed into km/h. For example, speed 1.0 gives
            // 72, so speedKmh/140 is about 0.51 for pitch and speedKmh/100 is 0.72 for the piloted
            // volume.
            float speedKmh = (float) (speed * 20.0 * 3.6);
            // The throttle is taken as an absolute value, so reverse raises pitch as much as
            // forward does: a throttle of -1 adds 0.12.
            float throttleBoost = Math.abs(ship.getThrottle()) * 0.12f;
            targetPitch = 0.85f + Mth.m_14036_(speedKmh / 140.0f, 0.0f, 0.85f) + (boosting ? 0.28f : 0.0f) + throttleBoost;
            // Without a pilot, volume depends only on hover lock (0.3 when locked, 0.1 otherwise),
            // whatever the speed.
            targetVolume = hasPilot
                    ? 0.6f + Mth.m_14036_(speedKmh / 100.0f, 0.0f, 0.4f)
                    : (ship.isHoverLock() ? 0.3f : 0.1f);
        }

        this.f_119574_ = Mth.m_14179_(0.14f, this.f_119574_, targetPitch);
        this.f_119573_ = Mth.m_14179_(0.14f, this.f_119573_, targetVolume * (float) Config.spaceCruiserEngineVolume);
    }
}
