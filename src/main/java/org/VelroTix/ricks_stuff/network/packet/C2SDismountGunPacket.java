/*
 * Empty-payload request from client to server. The handler runs queued on the server, finds a gun
 * in the sender's hands and, only if it is a PortalGunItem, replaces it with the stack that
 * PortalGunItem.dismountGun returns.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;

/**C2S packet - ejects the fluid tube: the held gun becomes a discharged gun*/

public class C2SDismountGunPacket {

    public C2SDismountGunPacket() {}

    public C2SDismountGunPacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sender there is nothing to act on.
            if (player == null) return;

            // Look in both hands
            InteractionHand hand;
            // The main hand is checked first and wins. A discharged gun there ends the search, so
            // a gun in the off hand is then left alone.
            if (isGun(player.m_21205_())) {
                hand = InteractionHand.MAIN_HAND;
            } else if (isGun(player.m_21206_())) {
                hand = InteractionHand.OFF_HAND;
            } else {
                return;
            }
            ItemStack gunStack = player.m_21120_(hand);
            // A discharged gun has no tube to eject
            if (gunStack.m_41720_() instanceof PortalGunItem) {
                player.m_21008_(hand, PortalGunItem.dismountGun(gunStack, player));
            }
        });
        // Returning true marks the packet handled, even when nothing changed.
        return true;
    }

    private static boolean isGun(ItemStack stack) {
        // Either gun kind counts; null or empty stacks do not.
        return stack != null && !stack.m_41619_() &&
                (stack.m_41720_() instanceof PortalGunItem ||
                        stack.m_41720_() instanceof DischargedPortalGunItem);
    }
}
