// Stand-in for Minecraft's ChunkGenerator: generates nothing; finds the nearest structure start put into a level.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    /** The nearest start of one of the structures within searchRadius chunks of origin, or null. */
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos origin,
            int searchRadius, boolean skipKnownStructures) {
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDist = Double.MAX_VALUE;
        int ox = origin.m_123341_() >> 4, oz = origin.m_123343_() >> 4;
        for (StructureStart start : level.hostStructureStarts()) {
            if (Math.abs(start.hostChunkX() - ox) > searchRadius || Math.abs(start.hostChunkZ() - oz) > searchRadius) continue;
            for (Holder<Structure> holder : structures) {
                if (holder.m_203334_() != start.hostStructure()) continue;
                BlockPos pos = start.hostLocatePos();
                double dx = pos.m_123341_() - origin.m_123341_(), dz = pos.m_123343_() - origin.m_123343_();
                double dist = dx * dx + dz * dz;
                if (dist < bestDist) { bestDist = dist; best = Pair.of(pos, holder); }
            }
        }
        return best;
    }
}
