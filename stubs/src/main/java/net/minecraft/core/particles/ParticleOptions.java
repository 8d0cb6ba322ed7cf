// Stand-in for Minecraft's ParticleOptions: what a spawned particle is (its type and data).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
