/*
 * Sends a saved-location index from client to server, where it is removed from the saved list of
 * the gun held in either hand. The index goes over the wire as a plain four-byte int, written by
 * toBytes and read back by the buffer constructor.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;

/**C2S packet — deletes a saved location*/

public class C2SDeleteLocationPacket {

    private final int index;

    public C2SDeleteLocationPacket(int index) {
        this.index = index;
    }

    public C2SDeleteLocationPacket(FriendlyByteBuf buf) {
        this.index = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(index);
    }

    /** Server-side handler */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack stack = getHeldGun(player);
            if (stack == null) return;

            // The index is passed on as received, so handling of negative or too-large values is
            // left to removeSavedLocation; unlike saving or selecting, no memory-card check comes
            // first.
            PortalGunItem.removeSavedLocation(stack, index);
        });
        return true;
    }

    /**
     * Checks the main hand, then the off hand, for either gun type and returns null otherwise; the
     * inventory is not searched.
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
