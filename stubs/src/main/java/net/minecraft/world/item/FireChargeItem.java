// Stand-in for Minecraft's FireChargeItem: the throwable fire starter.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) { super(properties); }
}
