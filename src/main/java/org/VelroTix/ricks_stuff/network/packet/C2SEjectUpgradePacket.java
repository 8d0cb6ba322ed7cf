/*
 * Asks the server to take the upgrade in a given upgrade slot out of the player's gun. The gun is
 * looked for in the main hand, then the off hand, then the first inventory slot that holds either
 * gun type. This lets the request work when no gun is held. After PortalGunItem.ejectUpgrade runs,
 * m_38946_ is called on f_36095_.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;

/**C2S packet — ejects an upgrade from the gun*/

public class C2SEjectUpgradePacket {

    private final int upgradeSlotIndex;

    public C2SEjectUpgradePacket(int upgradeSlotIndex) {
        this.upgradeSlotIndex = upgradeSlotIndex;
    }

    public C2SEjectUpgradePacket(FriendlyByteBuf buf) {
        // Read with m_130242_ to match the m_130130_ write in toBytes; the two must stay paired or
        // the value is decoded wrongly.
        this.upgradeSlotIndex = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(upgradeSlotIndex);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack gunStack = getHeldGun(player);
            // If not held in hand, search inventory for the gun
            if (gunStack == null || gunStack.m_41619_()) {
                // Scans slots 0 to m_6643_() minus one and keeps the first gun of either type, so
                // a later gun in the inventory is never chosen.
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack candidate = player.m_150109_().m_8020_(i);
                    if (candidate.m_41720_() instanceof PortalGunItem ||
                            candidate.m_41720_() instanceof DischargedPortalGunItem) {
                        gunStack = candidate;
                        break;
                    }
                }
            }
            // When no gun is found in the hands or the inventory, the handler ends here; the slot
            // index is passed on as received.
            if (gunStack == null || gunStack.m_41619_()) return;

            // Eject the upgrade
            PortalGunItem.ejectUpgrade(gunStack, upgradeSlotIndex, player);

            // Refresh container
            player.f_36095_.m_38946_();
        });
        return true;
    }

    /**
     * Same lookup as the other packets: main hand, then off hand, either gun type, otherwise null.
     */
    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem ||
                player.m_21205_().m_41720_() instanceof DischargedPortalGunItem) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_41720_() instanceof PortalGunItem ||
                player.m_21206_().m_41720_() instanceof DischargedPortalGunItem) {
            return player.m_21206_();
        }
        return null;
    }
}
