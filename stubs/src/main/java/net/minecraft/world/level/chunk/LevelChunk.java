// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level (every chunk is loaded here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int chunkX, int chunkZ) { super(level, chunkX, chunkZ); }
}
