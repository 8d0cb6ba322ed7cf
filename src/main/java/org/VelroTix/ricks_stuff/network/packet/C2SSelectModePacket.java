/*
 * Sends a mode name as a string; the server converts it with PortalMode.fromString and stores the
 * result on the gun in the sender's main or off hand. How names map to modes, including what an
 * unknown name gives, is decided by fromString.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.portal.PortalMode;

/**C2S packet — change the gun's mode*/

public class C2SSelectModePacket {

    /**
     * Sent as text, not as an ordinal, so the conversion to a mode happens only once, on the
     * server, through fromString.
     */
    private final String mode;

    public C2SSelectModePacket(String mode) {
        this.mode = mode;
    }

    public C2SSelectModePacket(FriendlyByteBuf buf) {
        this.mode = buf.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(mode);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack stack = getHeldGun(player);
            if (stack == null) return;

            // Nothing checks whether the gun is charged: a DischargedPortalGunItem in hand has its
            // mode set the same way.
            PortalMode portalMode = PortalMode.fromString(mode);
            PortalGunItem.setMode(stack, portalMode);
        });
        return true;
    }

    /**
     * Main hand first, then off hand, either gun type; a null result makes the handler ignore the
     * request.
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
