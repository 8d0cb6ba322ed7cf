/*
 * Lets a client aim the held portal gun at another player by UUID and name, optionally with live
 * tracking. On the server the handler checks the config switch, a held portal gun or discharged
 * gun, and either m_150110_().f_35937_ or the PLAYER_LOCATOR upgrade, then builds a location tag.
 * If the target is found in the server's player list, it must not be hidden by an anti-portal
 * field. Unless cross-dimension tracking is allowed, it must also share the sender's dimension,
 * and its position becomes the stored point. Mode and location are written into the stack's tag
 * only after every check passes.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager;
import org.VelroTix.ricks_stuff.portal.PortalMode;

public class C2STargetPlayerPacket {
    private final UUID targetUUID;
    private final String targetName;
    private final boolean liveTracking;

    public C2STargetPlayerPacket(UUID targetUUID, String targetName, boolean liveTracking) {
        this.targetUUID = targetUUID;
        // A null name becomes "Player" so toBytes always has a string to write.
        this.targetName = targetName != null ? targetName : "Player";
        this.liveTracking = liveTracking;
    }

    public C2STargetPlayerPacket(FriendlyByteBuf buf) {
        this.targetUUID = buf.m_130259_();
        // The 64 length limit here matches the one in toBytes.
        this.targetName = buf.m_130136_(64);
        this.liveTracking = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(targetUUID);
        buf.m_130072_(targetName, 64);
        buf.writeBoolean(liveTracking);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_20194_() == null) return;

            if (!Config.allowPlayerTargeting) return;

            ItemStack stack = getHeldGun(player);
            // getHeldGun returns the empty stack rather than null, so an empty check covers the
            // no-gun case.
            if (stack.m_41619_()) return;
            if (!player.m_150110_().f_35937_ && !PortalGunItem.hasUpgrade(stack, UpgradeType.PLAYER_LOCATOR)) return;

            // Nothing is written into this tag until the last two lines, so each early return
            // below leaves the gun's Mode and CustomLocation as they were.
            CompoundTag tag = stack.m_41784_();

            CompoundTag locTag = new CompoundTag();
            locTag.m_128359_("Name", "Player: " + targetName);
            locTag.m_128359_("TargetPlayerUUID", targetUUID.toString());
            locTag.m_128359_("TargetPlayerName", targetName);
            locTag.m_128379_("LivePlayerLock", liveTracking);

            ServerPlayer targetPlayer = player.m_20194_().m_6846_().m_11259_(targetUUID);
            if (targetPlayer != null) {
                // A hidden target aborts with a red status message, and no location is saved.
                if (AntiPortalFieldManager.isPlayerHidden(targetPlayer)) {
                    player.m_5661_(Component.m_237115_("message.ricks_stuff.anti_portal_target_jammed")
                            .m_130940_(ChatFormatting.RED), true);
                    return;
                }

                boolean sameDim = targetPlayer.m_9236_().m_46472_().equals(player.m_9236_().m_46472_());
                if (!sameDim && !Config.allowPlayerTrackingAcrossDims) {
                    player.m_5661_(Component.m_237115_("message.ricks_stuff.tracking_cross_dim_disabled")
                            .m_130940_(ChatFormatting.RED), true);
                    return;
                }

                // Rounds to one decimal: 12.345 gives Math.round(123.45) = 123, so 12.3. An input
                // of -0.05 gives Math.round(-0.5) = 0, so 0.0.
                locTag.m_128347_("X", Math.round(targetPlayer.m_20185_() * 10.0) / 10.0);
                locTag.m_128347_("Y", Math.round(targetPlayer.m_20186_() * 10.0) / 10.0);
                locTag.m_128347_("Z", Math.round(targetPlayer.m_20189_() * 10.0) / 10.0);
                locTag.m_128359_("Dimension", targetPlayer.m_9236_().m_46472_().m_135782_().toString());
            } else {
                // Target offline: fall back to the sender's own position
                locTag.m_128347_("X", Math.round(player.m_20185_() * 10.0) / 10.0);
                locTag.m_128347_("Y", Math.round(player.m_20186_() * 10.0) / 10.0);
                locTag.m_128347_("Z", Math.round(player.m_20189_() * 10.0) / 10.0);
                // Name and TargetPlayerUUID still refer to the target, so the entry is labelled as
                // the target but holds the sender's coordinates.
                locTag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
            }

            // Mode and CustomLocation are set directly on the tag, not through
            // PortalGunItem.setMode and setCustomLocation as the coordinates packet does.
            tag.m_128359_("Mode", PortalMode.CUSTOM.getName());
            tag.m_128365_("CustomLocation", locTag);
        });
        return true;
    }

    /**
     * Same hand order as the coordinates packet, but with no gun it returns the empty stack
     * instead of null.
     */
    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem || player.m_21205_().m_41720_() instanceof DischargedPortalGunItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof PortalGunItem || player.m_21206_().m_41720_() instanceof DischargedPortalGunItem) return player.m_21206_();
        return ItemStack.f_41583_;
    }
}
