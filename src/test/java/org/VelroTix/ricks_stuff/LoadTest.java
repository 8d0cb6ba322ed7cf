/*
 * Starts one host in a fresh temporary directory, then checks what the mod left in Forge's
 * registries and network channel. Every entry of the ten deferred registers must carry the
 * ricks_stuff namespace value and be present, with fixed counts per register. The creative tab's
 * listing is compared with the item count. A mode-select packet is sent while the player holds an
 * initialised gun, and its effect is read back from the held stack.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import host.HostExample;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModCreativeTabs;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModFluids;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModMenuTypes;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectModePacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J0: the host finds and constructs the mod, which hands its registers, configs, channel and handlers to Forge
class LoadTest {
    /**
     * Shared by all three tests, so they run against one world and one player.
     */
    static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-load"));
    }

    @Test
    void everyRegisteredObjectResolves() {
        // The register order here fixes the order of the addends in the total count below.
        List<DeferredRegister<?>> registers = List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModEntities.ENTITIES,
                ModBlockEntities.BLOCK_ENTITIES, ModFluids.FLUID_TYPES, ModFluids.FLUIDS, ModMenuTypes.MENUS,
                ModSounds.SOUND_EVENTS, ModParticles.PARTICLE_TYPES, ModCreativeTabs.CREATIVE_MODE_TABS);
        int count = 0;
        for (DeferredRegister<?> register : registers) {
            for (RegistryObject<?> entry : register.getEntries()) {
                // The value m_135827_ returns for each entry's id must be ricks_stuff.
                assertEquals("ricks_stuff", entry.getId().m_135827_());
                assertTrue(entry.isPresent(), entry.getId() + " is not registered");
                count++;
            }
        }
        assertEquals(24, ModItems.ITEMS.getEntries().size());
        assertEquals(39, ModSounds.SOUND_EVENTS.getEntries().size());
        assertEquals(29, ModParticles.PARTICLE_TYPES.getEntries().size());
        // Per-register sizes in list order: 4 blocks, 24 items, 5 entities, 2 block entities, 2
        // fluid types, 4 fluids, 2 menus, 39 sounds, 29 particles and 1 tab, which sum to 112.
        assertEquals(4 + 24 + 5 + 2 + 2 + 4 + 2 + 39 + 29 + 1, count);
        assertSame(ModItems.RICK_PORTAL_GUN.get(), ForgeRegistries.ITEMS.getValue(ModItems.RICK_PORTAL_GUN.getId()));
    }

    @Test
    void creativeTabListsEveryItem() {
        List<ItemStack> listed = ModCreativeTabs.RICKS_STUFF_TAB.get().m_261235_();
        // Equals the item register size asserted above, so each of the 24 items has one listing.
        assertEquals(24, listed.size());
    }

    @Test
    void channelCarriesEveryMessageAndC2SReachesServerWithSender() {
        SimpleChannel channel = NetworkRegistry.CHANNELS.get(new ResourceLocation("ricks_stuff", "messages"));
        assertEquals(25, channel.hostMessageTypes().size());

        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        // Writes into the slot whose index is f_35977_, which is the stack m_21205_ later returns.
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, gun);
        ModMessages.sendToServer(new C2SSelectModePacket("LIFO"));
        // No tick runs between the send and this check, so it passes only if the packet is handled
        // during sendToServer.
        assertEquals(PortalMode.LIFO, PortalGunItem.getMode(host.player.m_21205_()));
    }
}
