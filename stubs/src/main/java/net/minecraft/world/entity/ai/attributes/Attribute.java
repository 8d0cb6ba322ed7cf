// Stand-in for Minecraft's Attribute: a named entity stat with a default value and a [min, max] range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double min, max;

    protected Attribute(String name, double defaultValue, double min, double max) {
        this.name = name; this.min = min; this.max = max;
    }

    public double m_6740_(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }

    @Override public String toString() { return name; }
}
