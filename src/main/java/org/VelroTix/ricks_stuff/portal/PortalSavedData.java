/*
 * Tracks which portal UUIDs are tombstoned and which portal UUIDs are active for each nonzero gun
 * id, and persists both as saved data. get fetches or creates the shared instance. registerPortal
 * clears a tombstone and records the gun's portal, while tombstonePortal and
 * tombstoneAllPortalsForGun move portals out of the gun map into the tombstone set. Every method
 * that changes state calls m_77762_ afterwards, and m_7176_ writes the two collections in the
 * shape that load reads back. Both collections are concurrent, so single adds, removes and lookups
 * can run from more than one thread.
 */
package org.VelroTix.ricks_stuff.portal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Persists portal tombstones and gun-to-portal mappings to disk.
 */
public class PortalSavedData extends SavedData {
    
    /**
     * Key under which the instance is stored, so changing it leaves previously saved data unread.
     */
    private static final String DATA_NAME = "ricks_stuff_portals";
    
    /**
     * Retired portal UUIDs. A UUID leaves this set only through registerPortal or removeTombstone.
     */
    private final Set<UUID> tombstonedPortals;
    /**
     * Maps a gun id to its active portal UUIDs. Gun id 0 is never stored, and a gun's key is
     * dropped once its set empties.
     */
    private final Map<Integer, Set<UUID>> gunActivePortals;
    
    public PortalSavedData() {
        this.tombstonedPortals = ConcurrentHashMap.newKeySet();
        this.gunActivePortals = new ConcurrentHashMap<>();
    }

    public static PortalSavedData get(MinecraftServer server) {
        // Without a server a fresh detached instance is returned, so changes made to it are never
        // persisted.
        if (server == null) {
            return new PortalSavedData();
        }
        
        ServerLevel overworld = server.m_129783_();
        // Always read from the overworld's storage, so every dimension shares one instance.
        // Missing data is built by the constructor and existing data by load.
        return overworld.m_8895_().m_164861_(
                PortalSavedData::load,
                PortalSavedData::new,
                DATA_NAME
        );
    }

    public void registerPortal(int gunId, UUID portalUUID) {
        if (portalUUID == null) return;
        
        // Registering a UUID that is tombstoned revives it.
        tombstonedPortals.remove(portalUUID);
        
        // Gun id 0 means the portal has no owning gun, so the portal is only un-tombstoned and not
        // mapped.
        if (gunId != 0) {
            gunActivePortals.computeIfAbsent(gunId, k -> ConcurrentHashMap.newKeySet())
                    .add(portalUUID);
        }
        
        m_77762_();
    }

    public void tombstonePortal(UUID portalUUID, int gunId) {
        if (portalUUID == null) return;
        
        tombstonedPortals.add(portalUUID);
        
        if (gunId != 0) {
            Set<UUID> set = gunActivePortals.get(gunId);
            if (set != null) {
                set.remove(portalUUID);
                // Dropping empty sets keeps m_7176_ from writing empty lists for guns that have no
                // portals.
                if (set.isEmpty()) {
                    gunActivePortals.remove(gunId);
                }
            }
        }
        
        m_77762_();
    }

    public void tombstoneAllPortalsForGun(int gunId, Collection<UUID> additionalIds) {
        if (gunId != 0) {
            // remove detaches the whole set. For example, gun 5 with portals A and B ends with A
            // and B tombstoned and no key 5 left in the map.
            Set<UUID> active = gunActivePortals.remove(gunId);
            if (active != null) {
                tombstonedPortals.addAll(active);
            }
        }
        
        // additionalIds also tombstones portals that the map does not track, skipping null
        // entries.
        if (additionalIds != null) {
            for (UUID id : additionalIds) {
                if (id != null) {
                    tombstonedPortals.add(id);
                }
            }
        }
        
        m_77762_();
    }

    public boolean isTombstoned(UUID portalUUID) {
        if (portalUUID == null) return false;
        return tombstonedPortals.contains(portalUUID);
    }

    public boolean removeTombstone(UUID portalUUID) {
        if (portalUUID == null) return false;
        boolean removed = tombstonedPortals.remove(portalUUID);
        // Only a real removal marks the data as changed.
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public Set<UUID> getPortalsForGun(int gunId) {
        if (gunId == 0) return Collections.emptySet();
        Set<UUID> set = gunActivePortals.get(gunId);
        // Returns a copy, so callers cannot change the stored set.
        return set != null ? new HashSet<>(set) : Collections.emptySet();
    }

    public static PortalSavedData load(CompoundTag tag) {
        PortalSavedData data = new PortalSavedData();
        
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("Tombstones", 9)) {
            ListTag list = tag.m_128437_("Tombstones", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                if (entry.m_128403_("UUID")) {
                    data.tombstonedPortals.add(entry.m_128342_("UUID"));
                }
            }
        }
        
        if (tag.m_128425_("GunPortals", 10)) {
            CompoundTag gunsTag = tag.m_128469_("GunPortals");
            // Keys are gun ids as decimal strings, as written by m_7176_ through String.valueOf.
            for (String key : gunsTag.m_128431_()) {
                // A key that is not an integer throws, and that gun's whole entry is skipped.
                try {
                    int gunId = Integer.parseInt(key);
                    ListTag list = gunsTag.m_128437_(key, 10);
                    Set<UUID> set = ConcurrentHashMap.newKeySet();
                    for (int i = 0; i < list.size(); i++) {
                        CompoundTag entry = list.m_128728_(i);
                        if (entry.m_128403_("UUID")) {
                            set.add(entry.m_128342_("UUID"));
                        }
                    }
                    // A list that yields no UUIDs is not stored, which keeps the no-empty-set
                    // rule.
                    if (!set.isEmpty()) {
                        data.gunActivePortals.put(gunId, set);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        
        return data;
    }

    @NotNull
    @Override
    public CompoundTag m_7176_(@NotNull CompoundTag tag) {
        // Each UUID is wrapped in its own compound under "UUID", the shape that load expects when
        // it reads list elements of type 10.
        ListTag tombstoneList = new ListTag();
        for (UUID uuid : tombstonedPortals) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("UUID", uuid);
            tombstoneList.add(entry);
        }
        tag.m_128365_("Tombstones", tombstoneList);
        
        CompoundTag gunsTag = new CompoundTag();
        for (Map.Entry<Integer, Set<UUID>> entry : gunActivePortals.entrySet()) {
            ListTag list = new ListTag();
            for (UUID uuid : entry.getValue()) {
                CompoundTag uTag = new CompoundTag();
                uTag.m_128362_("UUID", uuid);
                list.add(uTag);
            }
            gunsTag.m_128365_(String.valueOf(entry.getKey()), list);
        }
        tag.m_128365_("GunPortals", gunsTag);
        
        return tag;
    }
}
