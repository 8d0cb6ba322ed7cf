/*
 * Wires the mod together once, when it loads. The constructor fetches the mod event bus and hands
 * it to nine registers in a fixed order. It then registers a COMMON and a CLIENT config spec from
 * Config, sets up the network channel through ModMessages, and subscribes CommonEvents on the
 * game-wide Forge bus. The class keeps no state of its own.
 */
package org.VelroTix.ricks_stuff;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.VelroTix.ricks_stuff.event.CommonEvents;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModCreativeTabs;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModFluids;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModMenuTypes;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;

// Main mod class: hands the registers, config specs, network channel and event handlers to Forge
@Mod("ricks_stuff")
public class RicksStuff {
    public RicksStuff() {
        // This bus carries registry and setup events for this mod only. It is a different bus from
        // MinecraftForge.EVENT_BUS, which CommonEvents is registered on below.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // ModBlocks first: its static block adds the generator's item to ModItems.ITEMS
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModFluids.register(modEventBus);
        ModParticles.register(modEventBus);
        ModSounds.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModMenuTypes.register(modEventBus);

        // There are two separate specs: COMMON covers both sides, while CLIENT config files are
        // loaded only where a client runs.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);

        ModMessages.register();

        // Passing the class rather than an instance subscribes only its static handler methods.
        MinecraftForge.EVENT_BUS.register(CommonEvents.class);
    }
}
