// Stand-in for Forge's ModList: which mods are loaded (minecraft, forge and the mods the host adds; no other mod).
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("forge");
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    // Host: marks a mod as loaded
    public void addLoaded(String modId) { loaded.add(modId); }
}
