/*
 * Keeps a static registry of generator block entities grouped by the dimension key of each one's
 * level, so queries only scan the generators of one dimension. Generators enter through register
 * and leave through unregister, clear or clearDimension. The query methods test a point against
 * each listed generator that is active and not flagged by m_58901_, comparing squared distance
 * with the generator's radius. The map and its per-dimension sets are concurrent collections, so
 * registration and lookups need no external locking.
 */
package org.VelroTix.ricks_stuff.portal;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;

/**
 * Global, thread-safe cache of active Anti-Portal Field Generators across all dimensions.
 */
public class AntiPortalFieldManager {
    /**
     * register creates each dimension's set on first use, and unregister removes it once it is
     * empty, so a missing key means no generators in that dimension.
     */
    private static final Map<ResourceKey<Level>, Set<AntiPortalFieldGenBlockEntity>> ACTIVE_GENERATORS = new ConcurrentHashMap<>();

    public static void register(AntiPortalFieldGenBlockEntity be) {
        // A generator without a level has no dimension to file under, so it is silently ignored.
        if (be == null || be.m_58904_() == null) return;
        ResourceKey<Level> dim = be.m_58904_().m_46472_();
        ACTIVE_GENERATORS.computeIfAbsent(dim, k -> ConcurrentHashMap.newKeySet()).add(be);
    }

    public static void unregister(AntiPortalFieldGenBlockEntity be) {
        if (be == null || be.m_58904_() == null) return;
        ResourceKey<Level> dim = be.m_58904_().m_46472_();
        Set<AntiPortalFieldGenBlockEntity> set = ACTIVE_GENERATORS.get(dim);
        if (set != null) {
            set.remove(be);
            // Dropping the emptied set lets lookups rely on the map's null check instead of
            // leaving empty sets behind.
            if (set.isEmpty()) {
                ACTIVE_GENERATORS.remove(dim);
            }
        }
    }

    public static void clear() {
        ACTIVE_GENERATORS.clear();
    }

    public static void clearDimension(ResourceKey<Level> dim) {
        ACTIVE_GENERATORS.remove(dim);
    }

    public static Set<AntiPortalFieldGenBlockEntity> getActiveGenerators(Level level) {
        if (level == null) return Collections.emptySet();
        Set<AntiPortalFieldGenBlockEntity> set = ACTIVE_GENERATORS.get(level.m_46472_());
        // The wrapper stops callers from adding or removing, but it is a view, so later register
        // and unregister calls show through it.
        return set != null ? Collections.unmodifiableSet(set) : Collections.emptySet();
    }

    public static boolean isProtected(Level level, Vec3 pos) {
        if (level == null || pos == null) return false;
        return isProtected(level.m_46472_(), pos);
    }

    public static boolean isProtected(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;
        return isProtected(level.m_46472_(), Vec3.m_82512_(pos));
    }

    public static boolean isProtected(ResourceKey<Level> dim, Vec3 pos) {
        if (dim == null || pos == null) return false;
        Set<AntiPortalFieldGenBlockEntity> set = ACTIVE_GENERATORS.get(dim);
        if (set == null || set.isEmpty()) return false;

        for (AntiPortalFieldGenBlockEntity be : set) {
            if (be.m_58901_() || !be.isActive()) continue;
            Vec3 center = Vec3.m_82512_(be.m_58899_());
            double radius = be.getRadius();
            // Comparing squared values avoids a square root: with radius 16 the limit is 256, so a
            // point at squared distance 200 is protected and one at 300 is not.
            if (center.m_82557_(pos) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayerHidden(Player player) {
        if (player == null || player.m_9236_() == null) return false;
        // The test point is raised above m_20182_ by half of m_20192_, so a value of 1.62 lifts it
        // by 0.81.
        return isProtected(player.m_9236_(), player.m_20182_().m_82520_(0, player.m_20192_() * 0.5, 0));
    }

    @Nullable
    public static AntiPortalFieldGenBlockEntity getNearestProtectingGenerator(Level level, Vec3 pos) {
        if (level == null || pos == null) return null;
        Set<AntiPortalFieldGenBlockEntity> set = ACTIVE_GENERATORS.get(level.m_46472_());
        if (set == null || set.isEmpty()) return null;

        AntiPortalFieldGenBlockEntity nearest = null;
        double minDistanceSq = Double.MAX_VALUE;

        for (AntiPortalFieldGenBlockEntity be : set) {
            if (be.m_58901_() || !be.isActive()) continue;
            Vec3 center = Vec3.m_82512_(be.m_58899_());
            double distSq = center.m_82557_(pos);
            double radius = be.getRadius();
            // The strict less-than keeps the first generator found when two are equally close;
            // null comes back when no active generator covers the point.
            if (distSq <= radius * radius && distSq < minDistanceSq) {
                minDistanceSq = distSq;
                nearest = be;
            }
        }
        return nearest;
    }
}
