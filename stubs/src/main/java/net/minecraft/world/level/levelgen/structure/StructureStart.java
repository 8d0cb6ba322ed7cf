// Stand-in for Minecraft's StructureStart: one placed structure, its box, and the chunk it starts in (the box centre's).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class StructureStart {
    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) { this.structure = structure; this.box = box; }

    public Structure hostStructure() { return structure; }
    public boolean m_73603_() { return box != null; }
    public BoundingBox m_73601_() { return box; }

    /** The chunk this start belongs to: the one holding its box centre. */
    public int hostChunkX() { return box.m_162394_().m_123341_() >> 4; }
    public int hostChunkZ() { return box.m_162394_().m_123343_() >> 4; }
    /** Where a search reports it: the middle of its chunk at the box's bottom. */
    public BlockPos hostLocatePos() { return new BlockPos((hostChunkX() << 4) + 8, box.m_162396_(), (hostChunkZ() << 4) + 8); }
}
