// Stand-in for Minecraft's FlintAndSteelItem: the fire starter (worn down by use).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) { super(properties); }
}
