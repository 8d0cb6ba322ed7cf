// Stand-in for Minecraft's DimensionDataStorage: a level's live SavedData by name; nothing is saved (no disk).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> data = new HashMap<>();

    /** The live data of that name; else a new one from the factory. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        // Ignores load; Minecraft reads the saved file.
        return (T) data.computeIfAbsent(name, n -> factory.get());
    }
}
