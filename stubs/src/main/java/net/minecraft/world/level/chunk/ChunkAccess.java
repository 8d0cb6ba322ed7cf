// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level, asked for the structure starts it holds.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final Level level;
    private final int chunkX, chunkZ;

    public ChunkAccess(Level level, int chunkX, int chunkZ) { this.level = level; this.chunkX = chunkX; this.chunkZ = chunkZ; }

    public StructureStart m_213652_(Structure structure) {
        for (StructureStart start : level.hostStructureStarts()) {
            if (start.hostStructure() == structure && start.hostChunkX() == chunkX && start.hostChunkZ() == chunkZ) return start;
        }
        return null;
    }
}
