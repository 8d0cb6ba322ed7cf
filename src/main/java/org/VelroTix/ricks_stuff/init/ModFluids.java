/*
 * Registers two acid fluids. Each gets a FluidType, a source fluid and a flowing fluid, tied
 * together by one ForgeFlowingFluid.Properties. That Properties also names the liquid block in
 * ModBlocks and the bucket in ModItems. Both types are built by AcidFluidType from identical
 * properties, so real and fake acid differ here only in names, block and bucket. Both deferred
 * registers have to be attached through register.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.VelroTix.ricks_stuff.fluid.AcidFluidType;

public class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
            ForgeRegistries.Keys.FLUID_TYPES, "ricks_stuff");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(
            ForgeRegistries.FLUIDS, "ricks_stuff");

    /**
     * Each call to this supplier builds a new AcidFluidType with its own fresh Properties.
     */
    public static final RegistryObject<FluidType> REAL_ACID_TYPE = FLUID_TYPES.register("real_acid",
            () -> new AcidFluidType("real_acid", AcidFluidType.createProperties()));

    // Qualified name: the properties field is declared further down
    public static final RegistryObject<FlowingFluid> REAL_ACID_SOURCE = FLUIDS.register("real_acid",
            () -> new ForgeFlowingFluid.Source(ModFluids.REAL_ACID_PROPERTIES));

    /**
     * The lambda reads REAL_ACID_PROPERTIES only when Forge calls it, after class initialization
     * has assigned that field, even though the field is declared below.
     */
    public static final RegistryObject<FlowingFluid> REAL_ACID_FLOWING = FLUIDS.register("real_acid_flowing",
            () -> new ForgeFlowingFluid.Flowing(ModFluids.REAL_ACID_PROPERTIES));

    /**
     * Type, source and flowing are held as RegistryObjects, unresolved until Forge builds the
     * fluids. Flow drops one level per block, checks slopes up to 4 blocks away and updates every
     * 5 ticks. Explosion resistance is 100, matching the block's value.
     */
    public static final ForgeFlowingFluid.Properties REAL_ACID_PROPERTIES = new ForgeFlowingFluid.Properties(
            REAL_ACID_TYPE, REAL_ACID_SOURCE, REAL_ACID_FLOWING)
            .slopeFindDistance(4)
            .levelDecreasePerBlock(1)
            .block(ModBlocks.REAL_ACID_BLOCK)
            .bucket(ModItems.REAL_ACID_BUCKET)
            .tickRate(5)
            .explosionResistance(100F);

    /**
     * Fake acid repeats the real acid setup one for one; only the names, block and bucket differ.
     */
    public static final RegistryObject<FluidType> FAKE_ACID_TYPE = FLUID_TYPES.register("fake_acid",
            () -> new AcidFluidType("fake_acid", AcidFluidType.createProperties()));

    /**
     * Deferred the same way as the real source, reading FAKE_ACID_PROPERTIES only when the
     * supplier runs.
     */
    public static final RegistryObject<FlowingFluid> FAKE_ACID_SOURCE = FLUIDS.register("fake_acid",
            () -> new ForgeFlowingFluid.Source(ModFluids.FAKE_ACID_PROPERTIES));

    public static final RegistryObject<FlowingFluid> FAKE_ACID_FLOWING = FLUIDS.register("fake_acid_flowing",
            () -> new ForgeFlowingFluid.Flowing(ModFluids.FAKE_ACID_PROPERTIES));

    /**
     * Same flow numbers as the real acid, pointing at the fake block and fake bucket.
     */
    public static final ForgeFlowingFluid.Properties FAKE_ACID_PROPERTIES = new ForgeFlowingFluid.Properties(
            FAKE_ACID_TYPE, FAKE_ACID_SOURCE, FAKE_ACID_FLOWING)
            .slopeFindDistance(4)
            .levelDecreasePerBlock(1)
            .block(ModBlocks.FAKE_ACID_BLOCK)
            .bucket(ModItems.FAKE_ACID_BUCKET)
            .tickRate(5)
            .explosionResistance(100F);

    /**
     * Both registers must be attached, because each fluid's Properties refers to its fluid type,
     * which is registered only through FLUID_TYPES.
     */
    public static void register(IEventBus eventBus) {
        FLUID_TYPES.register(eventBus);
        FLUIDS.register(eventBus);
    }
}
