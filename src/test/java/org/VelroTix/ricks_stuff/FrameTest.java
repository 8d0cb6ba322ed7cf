/*
 * Calls placeOneOfEach, ticks once and draws a single frame with standard error captured. It then
 * checks the returned list of what ran against expected entity, block entity and item renderer
 * names and exact particle and overlay counts, and checks the captured log.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J44: every registered renderer, item renderer, particle provider and overlay runs for a frame on the stand-in
class FrameTest {
    static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-frame"));
    }

    @Test
    void everyRendererParticleAndOverlayRuns() {
        host.placeOneOfEach();
        host.tick(1);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        List<String> ran;
        // Standard error is swapped in here and restored in finally even if frame() throws, so
        // later output in the run does not land in this buffer.
        System.setErr(new PrintStream(log, true));
        try {
            ran = host.frame();
        } finally {
            System.setErr(err);
        }
        for (String name : List.of("portal", "portal_projectile", "self_destruct_gun", "space_cruiser", "rick_prime_bomb")) {
            assertTrue(ran.contains("entity renderer ricks_stuff:" + name), name);
        }
        assertTrue(ran.contains("block entity renderer ricks_stuff:phoenix_capsule_be"));
        assertTrue(ran.contains("block entity renderer ricks_stuff:anti_portal_field_gen_be"));
        for (String name : List.of("space_cruiser", "rick_prime_bomb", "anti_portal_field_gen")) {
            assertTrue(ran.contains("item renderer ricks_stuff:" + name), name);
        }
        // The counts are exact, so registering one more particle provider or overlay means
        // changing 29 or 4 here.
        assertTrue(ran.stream().filter(r -> r.startsWith("particle ")).count() == 29);
        assertTrue(ran.stream().filter(r -> r.startsWith("overlay ")).count() == 4);
        // The captured log must hold no ERROR and must show the Space Cruiser model being loaded.
        assertFalse(log.toString().contains("ERROR"), log.toString());
        assertTrue(log.toString().contains("Loaded Space Cruiser model"), log.toString());
    }
}
