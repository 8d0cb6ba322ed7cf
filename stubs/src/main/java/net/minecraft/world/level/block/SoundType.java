// Stand-in for Minecraft's SoundType: the sound set of a block (only named here; sounds are not played by blocks).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56743_ = new SoundType("metal");

    private final String name;

    private SoundType(String name) { this.name = name; }

    @Override public String toString() { return "SoundType{" + name + "}"; }
}
