/*
 * Declares the mod's particle types as deferred entries in a Forge particle-type register under
 * the "ricks_stuff" namespace, and provides register to attach it to an event bus. Every entry is
 * a SimpleParticleType, which carries no extra data, so spawning one needs only the type plus
 * position and motion values. Most effects come in colour variants named by a prefix. These are
 * followed by uncoloured evaporation, blood, acid and magenta explosion types. The objects only
 * identify a particle and hold no drawing or motion logic themselves.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    /**
     * Must be declared before the fields below, because their initialisers call
     * PARTICLE_TYPES.register as the class loads top to bottom.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "ricks_stuff");

    /**
     * Every type in this class passes false to the SimpleParticleType constructor. The supplier is
     * stored and only invoked when the registry event reaches this register.
     */
    public static final RegistryObject<SimpleParticleType> GREEN_DIMENSIONAL_SPARK = PARTICLE_TYPES.register("green_dimensional_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_DIMENSIONAL_SPARK = PARTICLE_TYPES.register("blue_dimensional_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> YELLOW_DIMENSIONAL_SPARK = PARTICLE_TYPES.register("yellow_dimensional_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MAGENTA_DIMENSIONAL_SPARK = PARTICLE_TYPES.register("magenta_dimensional_spark", () -> new SimpleParticleType(false));

    /**
     * The droplet set has green, blue and yellow variants only. Code that picks a type by colour
     * cannot assume a magenta droplet exists. The same holds for the poison and ground-drop sets.
     */
    public static final RegistryObject<SimpleParticleType> GREEN_FLUID_DROPLET = PARTICLE_TYPES.register("green_fluid_droplet", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_FLUID_DROPLET = PARTICLE_TYPES.register("blue_fluid_droplet", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> YELLOW_FLUID_DROPLET = PARTICLE_TYPES.register("yellow_fluid_droplet", () -> new SimpleParticleType(false));

    /**
     * Shockwaves, like sparks and vortex beams, come in all four colours, including magenta.
     */
    public static final RegistryObject<SimpleParticleType> GREEN_PLASMA_SHOCKWAVE = PARTICLE_TYPES.register("green_plasma_shockwave", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_PLASMA_SHOCKWAVE = PARTICLE_TYPES.register("blue_plasma_shockwave", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> YELLOW_PLASMA_SHOCKWAVE = PARTICLE_TYPES.register("yellow_plasma_shockwave", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MAGENTA_PLASMA_SHOCKWAVE = PARTICLE_TYPES.register("magenta_plasma_shockwave", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> GREEN_VORTEX_BEAM = PARTICLE_TYPES.register("green_vortex_beam", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_VORTEX_BEAM = PARTICLE_TYPES.register("blue_vortex_beam", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> YELLOW_VORTEX_BEAM = PARTICLE_TYPES.register("yellow_vortex_beam", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MAGENTA_VORTEX_BEAM = PARTICLE_TYPES.register("magenta_vortex_beam", () -> new SimpleParticleType(false));

    /**
     * The poison set has three colours, matching the droplet and ground-drop sets.
     */
    public static final RegistryObject<SimpleParticleType> GREEN_FLUID_POISON = PARTICLE_TYPES.register("green_fluid_poison", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_FLUID_POISON = PARTICLE_TYPES.register("blue_fluid_poison", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> YELLOW_FLUID_POISON = PARTICLE_TYPES.register("yellow_fluid_poison", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> GREEN_FLUID_GROUND_DROP = PARTICLE_TYPES.register("green_fluid_ground_drop", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_FLUID_GROUND_DROP = PARTICLE_TYPES.register("blue_fluid_ground_drop", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> YELLOW_FLUID_GROUND_DROP = PARTICLE_TYPES.register("yellow_fluid_ground_drop", () -> new SimpleParticleType(false));

    /**
     * A single uncoloured type. Any colour it shows cannot come from choosing among variants here.
     */
    public static final RegistryObject<SimpleParticleType> FLUID_EVAPORATION = PARTICLE_TYPES.register("fluid_evaporation", () -> new SimpleParticleType(false));

    /**
     * Each string becomes a fixed ricks_stuff id. Renaming one changes the id that anything
     * referring to this particle must use.
     */
    public static final RegistryObject<SimpleParticleType> BLOOD_DROPLET = PARTICLE_TYPES.register("blood_droplet", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_SHOCKWAVE = PARTICLE_TYPES.register("blood_shockwave", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_VAPOR = PARTICLE_TYPES.register("blood_vapor", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MAGENTA_EXPLOSION_CLOUD = PARTICLE_TYPES.register("magenta_explosion_cloud", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MAGENTA_BURNING_SHRAPNEL = PARTICLE_TYPES.register("magenta_burning_shrapnel", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> ACID_VAPOR = PARTICLE_TYPES.register("acid_vapor", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> ACID_BUBBLE = PARTICLE_TYPES.register("acid_bubble", () -> new SimpleParticleType(false));

    /**
     * Attach this to the mod event bus during setup. Until that happens none of the suppliers
     * above have run, and the RegistryObject fields cannot be resolved.
     */
    public static void register(IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }
}
