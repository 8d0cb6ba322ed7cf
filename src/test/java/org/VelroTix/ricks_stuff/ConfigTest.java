package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J1: the config files are loaded through the specs and mirrored into Config's static fields
class ConfigTest {
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        gameDir = Files.createTempDirectory("ricks_stuff-config");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/ricks_stuff-common.toml"), """
                [portals]
                maxDistance = 300.0
                maxExpansionCards = 99
                [phoenix_protocol]
                printTimeSeconds = "fast"
                """);
        HostExample.start(gameDir);
    }

    @Test
    void fileValuesReachConfigFields() {
        assertEquals(300.0D, Config.portalGunMaxDistance);
        assertEquals("BOTTOM_LEFT", Config.hudAnchor);
        assertTrue(Files.exists(gameDir.resolve("config/ricks_stuff-client.toml")));
    }

    @Test
    void badValuesAreCorrectedBySpec() throws Exception {
        assertEquals(10, Config.maxExpansionCards);
        assertEquals(30, Config.phoenixPrintTimeSeconds);
        String saved = Files.readString(gameDir.resolve("config/ricks_stuff-common.toml"));
        assertTrue(saved.contains("maxExpansionCards = 10"), saved);
    }
}
