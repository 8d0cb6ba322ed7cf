/*
 * Returns the held gun to a default state on the server. The saved, history, custom-location and
 * active-portal tags are deleted, each setting is written back to a fixed value, and
 * initializeGunNBT runs. Every portal tracked under the gun's id is then removed from the player's
 * level. The memory-card flag is carried across the reset.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.portal.PortalManager;
import org.VelroTix.ricks_stuff.portal.PortalMode;

/**C2S packet — full gun reset*/

public class C2SResetGunPacket {

    public C2SResetGunPacket() {}

    public C2SResetGunPacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack stack = getHeldGun(player);
            if (stack == null) return;

            // Both values are read before the tag is changed: the id is still needed at the end to
            // find the gun's portals, and the card flag is written back after initializeGunNBT.
            int gunId = PortalGunItem.getGunId(stack);
            boolean hadCard = PortalGunItem.hasMemoryCard(stack);

            // Clear NBT
            CompoundTag tag = stack.m_41784_();
            // Removing a key that is absent has no effect, so a gun that never saved anything
            // resets the same way.
            tag.m_128473_("SavedLocations");
            tag.m_128473_("HistoryLocations");
            tag.m_128473_("CustomLocation");
            tag.m_128473_("CustomLocationIndex");
            tag.m_128473_("ActivePortals");

            // Restore gun settings
            PortalGunItem.setMode(stack, PortalMode.FIFO);
            PortalGunItem.setScale(stack, 2.0f);
            PortalGunItem.setAutoClose(stack, false);
            PortalGunItem.setSafePlacement(stack, true);
            PortalGunItem.setChargeBar(stack, true);
            PortalGunItem.setAutoAirDetonate(stack, false);
            PortalGunItem.setAirDistance(stack, 15);

            // Reinitialize default NBT
            PortalGunItem.initializeGunNBT(stack);
            // hadCard is written after initializeGunNBT, so a gun reset with a card inserted keeps
            // it whatever the initialisation writes.
            PortalGunItem.setHasMemoryCard(stack, hadCard);

            // Remove all portals of this gun via PortalManager
            Level level = player.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                // Portals are cleared last, using the id captured before the wipe; if the level is
                // not a ServerLevel, the stack is still reset but the portals remain.
                PortalManager.removeAllPortalsForGun(serverLevel, gunId);
            }
        });
        return true;
    }

    /**
     * Main hand, then off hand, either gun type; returns null so the request is ignored when no
     * gun is held.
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
