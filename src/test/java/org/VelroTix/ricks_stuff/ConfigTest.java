/*
 * Writes a common config file before the host starts, then checks how its values land in Config's
 * static fields. An in-range distance is kept, while an out-of-range card count and a text print
 * time are replaced and saved back. Client values come from defaults, and server values sent over
 * the network replace the local copy. The host starts once, after the file exists, so every test
 * sees the same loaded state.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.HostExample;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.S2CSyncConfigPacket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J1: the config files are loaded through the specs and mirrored into Config's static fields
class ConfigTest {
    static Path gameDir;
    static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        gameDir = Files.createTempDirectory("ricks_stuff-config");
        // The file has to exist before HostExample.start, which is when the host reads it.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/ricks_stuff-common.toml"), """
                [portals]
                maxDistance = 300.0
                maxExpansionCards = 99
                [phoenix_protocol]
                printTimeSeconds = "fast"
                """);
        host = HostExample.start(gameDir);
    }

    @Test
    void fileValuesReachConfigFields() {
        assertEquals(300.0D, Config.portalGunMaxDistance);
        // No client file is written here, so this value and the client file that appears come from
        // the client spec's defaults.
        assertEquals("BOTTOM_LEFT", Config.hudAnchor);
        assertTrue(Files.exists(gameDir.resolve("config/ricks_stuff-client.toml")));
    }

    @Test
    void badValuesAreCorrectedBySpec() throws Exception {
        // 99 cards and the text "fast" are replaced by 10 and 30, and the corrected count is
        // written back into the file.
        assertEquals(10, Config.maxExpansionCards);
        assertEquals(30, Config.phoenixPrintTimeSeconds);
        String saved = Files.readString(gameDir.resolve("config/ricks_stuff-common.toml"));
        assertTrue(saved.contains("maxExpansionCards = 10"), saved);
    }

    @Test
    void serverValuesOverwriteClientCopy() {
        assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof S2CSyncConfigPacket), "no sync at login");
        // The current values are kept so finally can send them back and later tests see the file's
        // values again. The asserts show 64.0, 5 and the list reaching portalGunMaxDistance,
        // phoenixPrintTimeSeconds and dimensionBlacklist, with allowPlayerTargeting read as false.
        S2CSyncConfigPacket serverValues = S2CSyncConfigPacket.createFromCurrent();
        ModMessages.sendToPlayer(new S2CSyncConfigPacket(false, 3, 600, false, false, 64.0D, false, 2.0D, false, false,
                false, 5, java.util.List.of("minecraft:the_end")), host.player);
        try {
            assertEquals(false, Config.allowPlayerTargeting);
            assertEquals(64.0D, Config.portalGunMaxDistance);
            assertEquals(5, Config.phoenixPrintTimeSeconds);
            assertEquals(java.util.List.of("minecraft:the_end"), Config.dimensionBlacklist);
        } finally {
            ModMessages.sendToPlayer(serverValues, host.player);
        }
    }
}
