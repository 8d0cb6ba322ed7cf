/*
 * Plays a grind sound for a PortalEntity: the constructor sets fixed values and the portal's
 * current coordinates, and each m_7788_ call either ends it through m_119609_ or copies the
 * coordinates again.
 */
package org.VelroTix.ricks_stuff.client.audio;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;

/**
 * Looping grind sound that follows a portal while its blender is grinding.
 */
@OnlyIn(Dist.CLIENT)
public class BlenderGrindSoundInstance extends AbstractTickableSoundInstance {
    private final PortalEntity portal;

    public BlenderGrindSoundInstance(PortalEntity portal) {
        super(ModSounds.BLENDER_GRIND.get(), SoundSource.PLAYERS, portal.m_9236_().m_213780_());
        this.portal = portal;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.85f;
        this.f_119574_ = 1.0f;
        this.f_119575_ = portal.m_20185_();
        this.f_119576_ = portal.m_20186_();
        this.f_119577_ = portal.m_20189_();
    }

    @Override
    public void m_7788_() {
        // The stop check comes before the coordinate copy, so a portal that is m_213877_ or no
        // longer grinding ends the sound in that same call, without one more move.
        if (portal.m_213877_() || !portal.isBlenderGrinding()) {
            m_119609_();
            return;
        }
        this.f_119575_ = portal.m_20185_();
        this.f_119576_ = portal.m_20186_();
        this.f_119577_ = portal.m_20189_();
    }

    /**
     * Lets ClientAudioHelper end a sound it has removed from its map, through the same m_119609_
     * that m_7788_ uses.
     */
    public void stopSound() {
        m_119609_();
    }
}
