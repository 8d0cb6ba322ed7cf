// Stand-in for Minecraft's ServerLevel: a server-side level with its server, saved data, players, entity lookup and particles sent (counted).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    public static final BlockPos f_8562_ = new BlockPos(100, 50, 0);

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : hostEntities()) if (e instanceof ServerPlayer p && !p.m_213877_()) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : hostEntities()) if (!e.m_213877_() && e.m_20148_().equals(id)) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : hostEntities()) if (!e.m_213877_()) all.add(e);
        return all;
    }

    /** Particles go to the clients only: counted in particles, never drawn. Returns how many players were sent them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles += Math.max(1, count);
        return m_6907_().size();
    }

    /** The 5x5 obsidian platform under the End spawn point, with three blocks of air above it. */
    public static void m_8617_(ServerLevel level) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -2; dy <= 1; dy++) {
                    BlockPos pos = f_8562_.m_7918_(dx, dy, dz);
                    level.m_7731_(pos, dy == -2 ? Blocks.f_50080_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }
}
