/*
 * Installs an expansion card from a given inventory slot into the player's portal gun on the
 * server. The handler finds the gun (hands first, then the first gun in the inventory) and checks
 * that the slot is in range and holds an ExpansionCardItem. It then asks canInstallUpgrade about
 * the card's UpgradeType. Only if installUpgrade succeeds is one card consumed and the container
 * refreshed. A refused upgrade plays GUN_EMPTY, and a successful one plays UI_PRESS at pitch 1.4.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.ExpansionCardItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;

/**C2S packet — install an upgrade card into the gun*/

public class C2SInstallUpgradePacket {

    /**
     * Index into the sender's inventory container; this is the same index space that m_8020_ reads
     * in handle.
     */
    private final int invSlot;

    public C2SInstallUpgradePacket(int invSlot) {
        this.invSlot = invSlot;
    }

    public C2SInstallUpgradePacket(FriendlyByteBuf buf) {
        this.invSlot = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(invSlot);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack gunStack = getHeldGun(player);
            if (gunStack == null || gunStack.m_41619_()) {
                // Same fallback search as the eject packet: the first gun of either type, in slot
                // order.
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack candidate = player.m_150109_().m_8020_(i);
                    if (candidate.m_41720_() instanceof PortalGunItem ||
                            candidate.m_41720_() instanceof DischargedPortalGunItem) {
                        gunStack = candidate;
                        break;
                    }
                }
            }
            if (gunStack == null || gunStack.m_41619_()) return;
            // The bounds are checked before m_8020_ is called, so out-of-range client values are
            // dropped silently; for example, a container whose m_6643_() is 10 accepts only 0 to
            // 9.
            if (invSlot < 0 || invSlot >= player.m_150109_().m_6643_()) return;

            ItemStack cardStack = player.m_150109_().m_8020_(invSlot);
            if (cardStack.m_41619_()) return;

            Item cardItem = cardStack.m_41720_();
            // The pattern binding provides expCard for reading the upgrade type; any other item in
            // the slot ends the handler without a sound.
            if (!(cardItem instanceof ExpansionCardItem expCard)) return;

            UpgradeType type = expCard.getUpgradeType();
            // This check comes before installing so that a refusal can be heard; a false result
            // from installUpgrade below makes no sound.
            if (!PortalGunItem.canInstallUpgrade(gunStack, type)) {
                player.m_5496_(ModSounds.GUN_EMPTY.get(), 1.0f, 1.0f);
                return;
            }

            // Install the upgrade
            if (PortalGunItem.installUpgrade(gunStack, type)) {
                // Remove the card from inventory (unless creative)
                if (!player.m_150110_().f_35937_) {
                    // Only one card is taken, even if the slot holds several; this is skipped when
                    // f_35937_ is set, so the card stays.
                    cardStack.m_41774_(1);
                }

                // Refresh container
                player.f_36095_.m_38946_();

                // Install sound
                player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.4f);
            }
        });
        return true;
    }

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
