/*
 * Registers a single creative tab under ricks_stuff. The tab uses the portal gun as its icon and
 * lists a fixed set of items and blocks from ModItems and ModBlocks. The icon supplier and the
 * display lambda read RegistryObjects only when the tab is built or shown, by which point every
 * entry they reference has been registered.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "ricks_stuff");

    /**
     * The tab is built lazily in the supplier, so no item handle is resolved while this class
     * loads.
     */
    public static final RegistryObject<CreativeModeTab> RICKS_STUFF_TAB = CREATIVE_MODE_TABS.register("ricks_stuff_tab",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.ricks_stuff"))
                    .m_257737_(() -> new ItemStack(ModItems.RICK_PORTAL_GUN.get()))
                    .m_257501_((parameters, output) -> {
                        // Entries appear in the tab in the order of these calls; any get() on an
                        // entry whose registration failed would throw here when the tab is
                        // populated.
                        output.m_246326_(ModItems.RICK_PORTAL_GUN.get());
                        output.m_246326_(ModItems.RICK_PORTAL_GUN_CREATIVE.get());
                        output.m_246326_(ModItems.RICK_PORTAL_GUN_DISCHARGED.get());
                        output.m_246326_(ModItems.PORTAL_FLUID.get());
                        output.m_246326_(ModItems.EMPTY_TUBE.get());
                        output.m_246326_(ModItems.QUANTUM_ISOTOPE.get());
                        output.m_246326_(ModItems.QUANTUM_CHIP.get());

                        // Card items, the battery, the cruiser and both bomb items follow the base
                        // portal gun items.
                        output.m_246326_(ModItems.DARK_MATTER_DUST.get());
                        output.m_246326_(ModItems.MEMORY_CARD.get());
                        output.m_246326_(ModItems.DIMENSIONAL_CARD.get());
                        output.m_246326_(ModItems.PLAYER_LOCATOR_CARD.get());
                        output.m_246326_(ModItems.FLUX_OPTIMIZER_CARD.get());
                        output.m_246326_(ModItems.HAZARD_SHIELD_CARD.get());
                        output.m_246326_(ModItems.STRUCTURE_SCANNER_CARD.get());
                        output.m_246326_(ModItems.MICROVERSE_BATTERY.get());
                        output.m_246326_(ModItems.SPACE_CRUISER.get());
                        output.m_246326_(ModItems.RICK_PRIME_BOMB.get());
                        output.m_246326_(ModItems.RICK_PRIME_BOMB_REMOTE.get());

                        // Blocks are passed directly, which works only because each has an item
                        // under its own name: the capsule through registerBlock and the generator
                        // through the static block in ModBlocks.
                        output.m_246326_(ModBlocks.PHOENIX_CAPSULE.get());
                        output.m_246326_(ModBlocks.ANTI_PORTAL_FIELD_GEN.get());

                        // These two items are listed after the blocks rather than with the other
                        // ModItems entries.
                        output.m_246326_(ModItems.TACHYON_INHIBITOR_CORE.get());
                        output.m_246326_(ModItems.SUBQUANTUM_RESONATOR.get());

                        // Only the buckets are listed; the acid liquid blocks have no items of
                        // their own.
                        output.m_246326_(ModItems.REAL_ACID_BUCKET.get());
                        output.m_246326_(ModItems.FAKE_ACID_BUCKET.get());

                    }).m_257652_());

    /**
     * Must be called with the mod event bus, or the tab never registers.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
