// Stand-in for Minecraft's DimensionType: a dimension's build limits and whether it has a ceiling.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63856_, int minY, int height, int logicalHeight) {
    public static final DimensionType OVERWORLD = new DimensionType(false, -64, 384, 384);
    public static final DimensionType NETHER = new DimensionType(true, 0, 256, 128);
    public static final DimensionType END = new DimensionType(false, 0, 256, 256);
}
