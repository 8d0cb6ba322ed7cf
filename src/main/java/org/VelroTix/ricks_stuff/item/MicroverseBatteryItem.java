package org.VelroTix.ricks_stuff.item;

import net.minecraft.world.item.Item;

// Salvage dropped by a destroyed space cruiser
public class MicroverseBatteryItem extends Item {

    public MicroverseBatteryItem(Item.Properties properties) {
        super(properties);
    }
}
