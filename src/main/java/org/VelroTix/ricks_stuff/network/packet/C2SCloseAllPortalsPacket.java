/*
 * Sends an empty packet that asks the server to close every portal of the sender's portal gun. On
 * the server, PortalManager removes every portal tracked under that gun's id in the player's
 * level, and the stack's active-portal list is then set to empty. The work is queued with
 * enqueueWork, so it runs on the server's main thread instead of the network thread.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.Collections;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.portal.PortalManager;

/**C2S packet — closes all active portals on server*/

public class C2SCloseAllPortalsPacket {

    public C2SCloseAllPortalsPacket() {}

    /**
     * Decoder used for incoming packets; it reads nothing, matching toBytes, which writes nothing.
     */
    public C2SCloseAllPortalsPacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            ItemStack stack = getHeldGun(player);
            if (stack == null) return;
            Level level = player.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                int gunId = PortalGunItem.getGunId(stack);
                // World portals are removed before the stack's list is cleared, so the two agree
                // afterwards; a level that is not a ServerLevel skips both steps.
                PortalManager.removeAllPortalsForGun(serverLevel, gunId);
                PortalGunItem.setActivePortals(stack, Collections.emptyList());
            }
        });
        return true;
    }

    /**
     * Unlike the helpers in the other packets, this one accepts only PortalGunItem, not the
     * discharged gun, and falls back to scanning f_35974_ in order; it returns the first match or
     * null.
     */
    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof PortalGunItem) return player.m_21206_();
        for (ItemStack item : player.m_150109_().f_35974_)
            if (item.m_41720_() instanceof PortalGunItem) return item;
        return null;
    }
}
