/*
 * Keeps, for each player UUID, an ordered queue of capsule positions paired with their dimensions,
 * stored as saved data. get returns the stored instance, and the static helpers all go through it
 * to add, remove, test and pop entries, calling m_77762_ after each change they make. load
 * rebuilds the map from a "Queues" compound. m_7176_ writes it back as one list per UUID, in queue
 * order, so pop order survives a reload.
 */
package org.VelroTix.ricks_stuff.phoenix;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.VelroTix.ricks_stuff.Config;
import org.jetbrains.annotations.NotNull;

public class PhoenixManager extends SavedData {

    private static final String DATA_NAME = "ricks_stuff_phoenix_queue";

    /**
     * Equality and hashing use both pos and dimension. A new instance built from the same values
     * therefore matches in contains and remove, while the same position in another dimension stays
     * a separate entry.
     */
    public static class CapsuleLocation {
        public final BlockPos pos;
        public final ResourceKey<Level> dimension;

        public CapsuleLocation(BlockPos pos, ResourceKey<Level> dimension) {
            this.pos = pos;
            this.dimension = dimension;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CapsuleLocation that = (CapsuleLocation) o;
            return Objects.equals(pos, that.pos) && Objects.equals(dimension, that.dimension);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pos, dimension);
        }
    }

    /**
     * Concurrent map with copy-on-write lists, so iterating in m_7176_ sees a snapshot of each
     * list even if entries change at the same time.
     */
    private final Map<UUID, List<CapsuleLocation>> playerQueues = new ConcurrentHashMap<>();

    public static PhoenixManager get(MinecraftServer server) {
        // A null server yields a fresh instance that is not stored, so changes made to it are
        // lost. The static helpers return early on a null server and never reach this branch.
        if (server == null) return new PhoenixManager();

        ServerLevel overworld = server.m_129783_();
        // load is passed to rebuild the instance from a saved tag, and the no-argument constructor
        // is passed to start empty; both are keyed by DATA_NAME.
        return overworld.m_8895_().m_164861_(
                PhoenixManager::load,
                PhoenixManager::new,
                DATA_NAME
        );
    }

    public static boolean registerCapsule(MinecraftServer server, UUID playerUUID, BlockPos pos, ResourceKey<Level> dimension) {
        // Only registration checks this flag. unregisterCapsule, hasReadyCapsule and
        // popNextReadyCapsule still work on existing entries while it is off.
        if (!Config.phoenixProtocolEnabled) return false;
        if (server == null || playerUUID == null || pos == null || dimension == null) return false;

        PhoenixManager manager = get(server);
        // The queue is created before the cap is checked. When a new player is refused, an empty
        // queue can be left in the map.
        List<CapsuleLocation> queue = manager.playerQueues.computeIfAbsent(playerUUID, k -> new CopyOnWriteArrayList<>());

        CapsuleLocation loc = new CapsuleLocation(pos, dimension);
        // A location that is already queued returns true, changes nothing and is not counted
        // against the cap. For example, with a cap of 3 and A, B, C queued, registering B returns
        // true and registering D returns false.
        if (!queue.contains(loc)) {
            if (queue.size() >= Config.maxCapsulesPerPlayer) {
                return false;
            }
            queue.add(loc);
            manager.m_77762_();
        }
        return true;
    }

    public static void unregisterCapsule(MinecraftServer server, UUID playerUUID, BlockPos pos, ResourceKey<Level> dimension) {
        if (server == null || playerUUID == null || pos == null || dimension == null) return;

        PhoenixManager manager = get(server);
        List<CapsuleLocation> queue = manager.playerQueues.get(playerUUID);
        if (queue != null) {
            // The entry is matched by equality. If it is absent, the queue stays as it was, but
            // m_77762_ is still called.
            queue.remove(new CapsuleLocation(pos, dimension));
            if (queue.isEmpty()) {
                // An emptied queue is dropped so that hasReadyCapsule reports false and m_7176_
                // writes nothing for that player.
                manager.playerQueues.remove(playerUUID);
            }
            manager.m_77762_();
        }
    }

    public static boolean hasReadyCapsule(MinecraftServer server, UUID playerUUID) {
        if (server == null || playerUUID == null) return false;

        PhoenixManager manager = get(server);
        List<CapsuleLocation> queue = manager.playerQueues.get(playerUUID);
        return queue != null && !queue.isEmpty();
    }

    public static CapsuleLocation popNextReadyCapsule(MinecraftServer server, UUID playerUUID) {
        if (server == null || playerUUID == null) return null;

        PhoenixManager manager = get(server);
        List<CapsuleLocation> queue = manager.playerQueues.get(playerUUID);
        if (queue != null && !queue.isEmpty()) {
            // add appends to the end, so index 0 holds the oldest registration. For example, after
            // registering A then B, pops return A, then B, then null.
            CapsuleLocation loc = queue.remove(0);
            if (queue.isEmpty()) {
                manager.playerQueues.remove(playerUUID);
            }
            manager.m_77762_();
            return loc;
        }
        return null;
    }

    public static PhoenixManager load(CompoundTag tag) {
        PhoenixManager manager = new PhoenixManager();
        if (tag.m_128425_("Queues", 10)) {
            CompoundTag queuesTag = tag.m_128469_("Queues");
            // Any exception while reading one key, such as a key that is not a valid UUID, skips
            // that player's whole queue while the other keys still load.
            for (String key : queuesTag.m_128431_()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    ListTag list = queuesTag.m_128437_(key, 10);
                    List<CapsuleLocation> queue = new CopyOnWriteArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        CompoundTag locTag = list.m_128728_(i);
                        // Pos holds the single value produced by m_121878_ in m_7176_, and
                        // BlockPos.m_122022_ turns it back into a position.
                        BlockPos pos = BlockPos.m_122022_(locTag.m_128454_("Pos"));
                        String dimStr = locTag.m_128461_("Dimension");
                        ResourceLocation dimLoc = ResourceLocation.m_135820_(dimStr);
                        // Entries whose dimension string gives a null location are dropped. The
                        // rest keep their saved order, so a queue may end up empty here.
                        if (dimLoc != null) {
                            ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, dimLoc);
                            queue.add(new CapsuleLocation(pos, dimKey));
                        }
                    }
                    manager.playerQueues.put(uuid, queue);
                } catch (Exception ignored) {}
            }
        }
        return manager;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        CompoundTag queuesTag = new CompoundTag();
        for (Map.Entry<UUID, List<CapsuleLocation>> entry : playerQueues.entrySet()) {
            ListTag list = new ListTag();
            for (CapsuleLocation loc : entry.getValue()) {
                CompoundTag locTag = new CompoundTag();
                locTag.m_128356_("Pos", loc.pos.m_121878_());
                locTag.m_128359_("Dimension", loc.dimension.m_135782_().toString());
                list.add(locTag);
            }
            // Each player's list is stored under the string form of the UUID, which is the form
            // UUID.fromString parses in load.
            queuesTag.m_128365_(entry.getKey().toString(), list);
        }
        tag.m_128365_("Queues", queuesTag);
        return tag;
    }
}
