package org.VelroTix.ricks_stuff.compat;

import java.lang.reflect.Method;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Optional integration for the "Infinity" mod.
 *
 * IMPORTANT:
 * - This class must NOT reference any Infinity classes directly (to avoid ClassNotFoundException
 *   when Infinity is absent at runtime).
 * - All Infinity calls are done reflectively and guarded by a try/catch.
 */
public class InfinityCompat {
    private static final Logger LOGGER = LogManager.getLogger();

    public static final String MOD_ID = "infinity";

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Resolve (or create) an Infinity dimension from a name or full ID text.
     *
     * Expected inputs:
     * - minecraft:overworld / overworld -> blocked
     * - minecraft:the_nether / the_nether / nether -> blocked
     * - minecraft:the_end / the_end / end -> blocked
     * - Blender dimension IDs -> blocked
     * - infinity:<path> -> as-is when valid
     * - other namespaced IDs -> returned if already loaded, otherwise converted via Infinity
     * - plain names -> converted via Infinity
     *
     * Behavior:
     * - If the dimension is already loaded on the server, returns its key immediately.
     * - Otherwise, triggers Infinity dimension generation reflectively using Infinity's own PortalCreator.
     */
    public static ResourceKey<Level> resolveOrGenerateDimension(MinecraftServer server, String inputText) {
        // Null means "no Infinity dimension". It is returned when Infinity is absent, the server
        // is null or the text is blank, so every caller must handle it.
        if (!isLoaded() || server == null || inputText == null || inputText.trim().isEmpty()) return null;

        String t = inputText.trim();

        // Vanilla dimensions are never handled here
        if (t.equalsIgnoreCase("minecraft:overworld") || t.equalsIgnoreCase("overworld") ||
            t.equalsIgnoreCase("minecraft:the_nether") || t.equalsIgnoreCase("the_nether") || t.equalsIgnoreCase("nether") ||
            t.equalsIgnoreCase("minecraft:the_end") || t.equalsIgnoreCase("the_end") || t.equalsIgnoreCase("end")) {
            return null;
        }

        // If it's a Blender ID, never treat it as an Infinity dimension
        if (BlenderDimensionHelper.isBlenderDimension(t)) return null;

        try {
            ResourceLocation id;

            // If user provided a valid fully-qualified Infinity ID
            if (t.startsWith(MOD_ID + ":") && ResourceLocation.m_135830_(t)) {
                id = ResourceLocation.m_135820_(t);
            } else if (t.contains(":") && !t.startsWith(MOD_ID + ":") && !t.startsWith("minecraft:")) {
                // Foreign namespace: if already loaded, return key immediately, else attempt conversion
                ResourceLocation foreignRl = ResourceLocation.m_135820_(t);
                if (foreignRl != null) {
                    ResourceKey<Level> k = ResourceKey.m_135785_(Registries.f_256858_, foreignRl);
                    if (server.m_129880_(k) != null) return k;
                }
                // Not loaded yet -> try conversion via Infinity
                id = convertTextToInfinityId(server, t);
            } else {
                // Vanilla-style or plain name -> convert via Infinity
                String pathText = t.startsWith("minecraft:") ? t.substring("minecraft:".length()) : t;
                id = convertTextToInfinityId(server, pathText);
            }

            if (id == null) return null;

            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);

            // If already loaded, just return the key
            if (server.m_129880_(key) != null) return key;

            // Generate/load lazily using Infinity's own PortalCreator
            Class<?> portalCreatorClass = Class.forName("net.lerariemann.infinity.util.teleport.PortalCreator");
            Method tryAdd = portalCreatorClass.getMethod("tryAddInfinityDimension", MinecraftServer.class, ResourceLocation.class);

            // The key is returned whatever tryAdd reports, so the level may not exist yet when the
            // caller receives it.
            boolean added = (boolean) tryAdd.invoke(null, server, id);
            LOGGER.info("Portal Gun triggered Infinity dimension generation for '{}' (added={})", id, added);

            return key;
        } catch (Throwable e) {
            LOGGER.error("Portal Gun failed to generate Infinity dimension for text '{}'", inputText, e);
            return null;
        }
    }

    /**
     * Preprocesses the text, then converts it with Infinity's own helpers. Returns null on any
     * failure and logs only the exception message.
     */
    private static ResourceLocation convertTextToInfinityId(MinecraftServer server, String text) {
        try {
            // Infinity exposes these helpers in InfinityMethods
            Class<?> infinityMethods = Class.forName("net.lerariemann.infinity.util.InfinityMethods");

            Method preprocess = infinityMethods.getMethod("dimTextPreprocess", String.class);
            Method toId = infinityMethods.getMethod("dimTextToId", String.class);

            String cleaned = (String) preprocess.invoke(null, text);
            ResourceLocation id = (ResourceLocation) toId.invoke(null, cleaned);

            // Also record the translation in Infinity's own system; failures here are ignored
            if (id != null) {
                // A failure while recording the translation is ignored, and the converted ID is
                // still returned.
                try {
                    Class<?> portalCreatorClass = Class.forName("net.lerariemann.infinity.util.teleport.PortalCreator");
                    Method record = portalCreatorClass.getMethod("recordIdTranslation", MinecraftServer.class, ResourceLocation.class, String.class);
                    record.invoke(null, server, id, cleaned);
                } catch (Throwable ignored) {
                }
            }

            return id;
        } catch (Throwable e) {
            LOGGER.warn("Failed to convert text '{}' to Infinity ID: {}", text, e.getMessage());
            return null;
        }
    }
}
