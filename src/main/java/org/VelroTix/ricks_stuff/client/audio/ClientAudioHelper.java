/*
 * Keeps one BlenderGrindSoundInstance per portal UUID in a concurrent map. handlePortalGrindSound
 * decides from the portal's state whether to start or reuse a sound or to stop it.
 * stopPortalGrindSound removes the entry and ends its sound, and can also be called directly with
 * a UUID.
 */
package org.VelroTix.ricks_stuff.client.audio;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.VelroTix.ricks_stuff.entity.PortalEntity;

@OnlyIn(Dist.CLIENT)
public class ClientAudioHelper {
    private static final Map<UUID, BlenderGrindSoundInstance> ACTIVE_GRIND_SOUNDS = new ConcurrentHashMap<>();

    public static void handlePortalGrindSound(PortalEntity portal) {
        if (portal == null)
            return;

        if (portal.isBlenderGrinding() && !portal.m_213877_()) {
            // compute runs the check and the create for this UUID atomically, so two calls for one
            // portal can't register two sounds. A stored sound for which m_7801_ is true is
            // replaced with a fresh one.
            ACTIVE_GRIND_SOUNDS.compute(portal.m_20148_(), (uuid, currentSound) -> {
                if (currentSound == null || currentSound.m_7801_()) {
                    BlenderGrindSoundInstance newSound = new BlenderGrindSoundInstance(portal);
                    Minecraft.m_91087_().m_91106_().m_120367_(newSound);
                    return newSound;
                }
                return currentSound;
            });
        } else {
            stopPortalGrindSound(portal.m_20148_());
        }
    }

    public static void stopPortalGrindSound(UUID portalUUID) {
        if (portalUUID == null)
            return;
        // The entry is removed before stopping, so the next grinding update starts from an empty
        // slot. An unknown UUID does nothing.
        BlenderGrindSoundInstance sound = ACTIVE_GRIND_SOUNDS.remove(portalUUID);
        if (sound != null) {
            sound.stopSound();
        }
    }
}
