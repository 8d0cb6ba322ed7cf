package org.VelroTix.ricks_stuff;

import host.HostExample;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.PortalGunItem;

// Guns for the tests, given as the game gives them
class TestGuns {
    // A fresh gun in the selected slot; each card is put in the off hand and inserted with a right-click
    static ItemStack holdGun(HostExample host, ItemStack... cards) {
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, gun);
        for (ItemStack card : cards) {
            host.player.m_150109_().f_35976_.set(0, card);
            host.tick(1);
            host.useItem(InteractionHand.MAIN_HAND);
            host.tick(11);
        }
        host.tick(1);
        return host.player.m_21205_();
    }
}
