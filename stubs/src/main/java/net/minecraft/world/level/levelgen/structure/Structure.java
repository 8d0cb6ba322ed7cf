// Stand-in for Minecraft's Structure: a kind of structure (a test registers it and puts its starts into a level).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    private final String name;

    public Structure(String name) { this.name = name; }

    @Override public String toString() { return "Structure{" + name + "}"; }
}
