// Stand-in for Forge's RegisterParticleProvidersEvent: keeps particle type -> sprite-set provider factory for the host.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        if (type == null) throw new NullPointerException("particle type");
        spriteSets.put(type, registration);
    }

    /** Host: particle type -> factory (SpriteSet -> ParticleProvider), in registration order. */
    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> hostSpriteSets() { return spriteSets; }
}
