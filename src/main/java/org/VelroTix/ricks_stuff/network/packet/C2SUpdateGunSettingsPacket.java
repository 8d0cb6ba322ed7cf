/*
 * Carries the portal gun's settings from client to server, which writes them onto the first hand
 * stack holding a charged or discharged portal gun. Scale travels as an index from 0 to 3, which
 * getScale turns back into a float on the server; getScaleIndex goes the other way, from a float
 * to an index. The six fields are encoded and decoded in one fixed order, so any new field must be
 * added to both at the same position.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;

public class C2SUpdateGunSettingsPacket {

    private final int     scaleIdx; // 0-3 mapped to 0.5, 1.0, 1.5, 2.0
    private final boolean autoClose;
    private final boolean safePlacement;
    private final boolean chargeBar;
    private final boolean autoAirDetonate;
    private final int     airDistance;

    public C2SUpdateGunSettingsPacket(int scaleIdx, boolean autoClose, boolean safePlacement,
            boolean chargeBar, boolean autoAirDetonate, int airDistance) {
        this.scaleIdx = scaleIdx;
        this.autoClose = autoClose;
        this.safePlacement = safePlacement;
        this.chargeBar = chargeBar;
        this.autoAirDetonate = autoAirDetonate;
        this.airDistance = airDistance;
    }

    public C2SUpdateGunSettingsPacket(FriendlyByteBuf buf) {
        this.scaleIdx = buf.readInt();
        this.autoClose = buf.readBoolean();
        this.safePlacement = buf.readBoolean();
        this.chargeBar = buf.readBoolean();
        this.autoAirDetonate = buf.readBoolean();
        this.airDistance = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(scaleIdx);
        buf.writeBoolean(autoClose);
        buf.writeBoolean(safePlacement);
        buf.writeBoolean(chargeBar);
        buf.writeBoolean(autoAirDetonate);
        buf.writeInt(airDistance);
    }

    /**
     * Any index outside 0 to 3, negative ones included, gives 2.0, the same as index 3.
     */
    public float getScale() {
        return switch (scaleIdx) {
            case 0 -> 0.5f;
            case 1 -> 1.0f;
            case 2 -> 1.5f;
            case 3 -> 2.0f;
            default -> 2.0f;
        };
    }

    /**
     * Matches within 0.1 of each size, so 1.05 gives 1. A value near none of them, such as 1.25 or
     * 0.7, gives 3, which getScale turns into 2.0.
     */
    public static int getScaleIndex(float scale) {
        if (Math.abs(scale - 0.5f) < 0.1f)
            return 0;
        if (Math.abs(scale - 1.0f) < 0.1f)
            return 1;
        if (Math.abs(scale - 1.5f) < 0.1f)
            return 2;
        if (Math.abs(scale - 2.0f) < 0.1f)
            return 3;
        return 3;
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null)
                return;
            ItemStack stack = getHeldGun(player);
            // getHeldGun returns null when neither hand holds a gun; then no setting changes and
            // nothing is sent back.
            if (stack == null)
                return;
            // All six values are written as received, with no comparison against the stack's
            // current settings.
            PortalGunItem.setScale(stack, getScale());
            PortalGunItem.setAutoClose(stack, autoClose);
            PortalGunItem.setSafePlacement(stack, safePlacement);
            PortalGunItem.setChargeBar(stack, chargeBar);
            PortalGunItem.setAutoAirDetonate(stack, autoAirDetonate);
            PortalGunItem.setAirDistance(stack, airDistance);
        });
        return true;
    }

    /**
     * Checks m_21205_ first, so its stack wins when both qualify; unlike the structure packet's
     * helper, this one returns null rather than an empty stack.
     */
    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem
                || player.m_21205_().m_41720_() instanceof DischargedPortalGunItem)
            return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof PortalGunItem
                || player.m_21206_().m_41720_() instanceof DischargedPortalGunItem)
            return player.m_21206_();
        return null;
    }
}
