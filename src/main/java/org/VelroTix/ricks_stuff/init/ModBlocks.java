/*
 * Declares the mod's blocks in a deferred register. Two machine blocks copy their base properties
 * from a vanilla block, and two liquid blocks are tied to the acid source fluids in ModFluids.
 * Only the phoenix capsule goes through registerBlock, which also adds a plain BlockItem. The
 * field generator gets a custom item from the static initializer, and neither acid block receives
 * an item here. All block and item construction sits inside suppliers, so it runs only when Forge
 * fires the registries.
 */
package org.VelroTix.ricks_stuff.init;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.VelroTix.ricks_stuff.block.AntiPortalFieldGenBlock;
import org.VelroTix.ricks_stuff.block.FakeAcidBlock;
import org.VelroTix.ricks_stuff.block.PhoenixCapsuleBlock;
import org.VelroTix.ricks_stuff.block.RealAcidBlock;
import org.VelroTix.ricks_stuff.item.AntiPortalFieldGenBlockItem;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ricks_stuff");
    /**
     * Goes through registerBlock, so a BlockItem named "phoenix_capsule" is registered in
     * ModItems.ITEMS alongside the block.
     */
    public static final RegistryObject<Block> PHOENIX_CAPSULE = registerBlock("phoenix_capsule",
            () -> new PhoenixCapsuleBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60913_(3.5F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60988_()));

    /**
     * Registered straight on BLOCKS, bypassing registerBlock, so no default BlockItem is made; the
     * static block below registers a custom item under the same name instead.
     */
    public static final RegistryObject<Block> ANTI_PORTAL_FIELD_GEN = BLOCKS.register("anti_portal_field_gen",
            () -> new AntiPortalFieldGenBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60913_(4.0F, 8.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60988_()));

    /**
     * The fluid is passed as its RegistryObject without calling get(), so no fluid lookup happens
     * while this field initializes. The light lambda returns 8 for every state, matching the fluid
     * type's light level.
     */
    public static final RegistryObject<LiquidBlock> REAL_ACID_BLOCK = BLOCKS.register("real_acid_block",
            () -> new RealAcidBlock(
                    ModFluids.REAL_ACID_SOURCE,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_)
                            .m_60910_()
                            .m_60978_(100F)
                            .m_222994_()
                            .m_60953_(state -> 8)));

    /**
     * Identical to the real acid block in every property; only the block class and the source
     * fluid it wraps differ.
     */
    public static final RegistryObject<LiquidBlock> FAKE_ACID_BLOCK = BLOCKS.register("fake_acid_block",
            () -> new FakeAcidBlock(
                    ModFluids.FAKE_ACID_SOURCE,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_)
                            .m_60910_()
                            .m_60978_(100F)
                            .m_222994_()
                            .m_60953_(state -> 8)));


    /**
     * Returns the block's handle and discards the item's, so the caller's field holds the block
     * while the item lives only in ModItems.ITEMS.
     */
    private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> block) {
        RegistryObject<T> toReturn = BLOCKS.register(name, block);
        registerBlockItem(name, toReturn);
        return toReturn;
    }

    static {
        // Static initializers run in textual order after the fields above, so
        // ANTI_PORTAL_FIELD_GEN is already assigned. Its get() runs later, when items register,
        // which is after blocks.
        ModItems.ITEMS.register("anti_portal_field_gen",
                () -> new AntiPortalFieldGenBlockItem(ANTI_PORTAL_FIELD_GEN.get(),
                        new Item.Properties().m_41487_(1).m_41486_()));
    }
    /**
     * block.get() stays inside the supplier because the item must be built only once blocks are
     * registered; Forge registers blocks before items.
     */
    private static <T extends Block> RegistryObject<Item> registerBlockItem(String name, RegistryObject<T> block) {
        return ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties().m_41487_(1)));
    }

    /**
     * Attaches only the block register; items queued into ModItems.ITEMS from this class still
     * depend on ModItems attaching its own register.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
