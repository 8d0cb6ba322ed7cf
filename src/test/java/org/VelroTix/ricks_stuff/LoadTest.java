package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import host.HostExample;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J0: the host finds and constructs the mod, which hands its registers and configs to Forge
class LoadTest {
    static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-load"));
    }

    @Test
    void modAndSubscribersAreFound() {
        assertEquals("ricks_stuff", host.modId);
        assertTrue(host.subscribers.contains(Config.class));
    }

    @Test
    void everySoundAndParticleResolves() {
        assertEquals(39, ModSounds.SOUND_EVENTS.getEntries().size());
        for (RegistryObject<SoundEvent> sound : ModSounds.SOUND_EVENTS.getEntries()) {
            assertEquals("ricks_stuff", sound.getId().m_135827_());
            assertSame(sound.get(), ForgeRegistries.SOUND_EVENTS.getValue(sound.getId()));
        }
        assertEquals(29, ModParticles.PARTICLE_TYPES.getEntries().size());
        for (RegistryObject<ParticleType<?>> particle : ModParticles.PARTICLE_TYPES.getEntries()) {
            assertSame(particle.get(), ForgeRegistries.PARTICLE_TYPES.getValue(particle.getId()));
        }
    }
}
