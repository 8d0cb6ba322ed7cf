/*
 * Sent by the server to open the portal gun screen on the client, carrying the gun's tag, its slot
 * index and the server's player-targeting setting. On arrival the client first overwrites
 * Config.allowPlayerTargeting with that setting and then shows PortalGunScreen, so the screen sees
 * the server's value.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.client.gui.PortalGunScreen;

/**
 * Sent from server to client to open the Portal Gun GUI.
 */
public class S2COpenGunMenuPacket {

    /**
     * Never null on the sending side, since the main constructor replaces null with an empty tag.
     */
    private final CompoundTag gunNbt;
    private final int slotIndex;
    private final boolean allowPlayerTargeting;

    public S2COpenGunMenuPacket(CompoundTag gunNbt, int slotIndex, boolean allowPlayerTargeting) {
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
        this.allowPlayerTargeting = allowPlayerTargeting;
    }

    // Uses the current config value for player targeting
    public S2COpenGunMenuPacket(CompoundTag gunNbt, int slotIndex) {
        // Config.allowPlayerTargeting is read when the packet is built, so a later config change
        // does not alter a packet already built.
        this(gunNbt, slotIndex, Config.allowPlayerTargeting);
    }

    public S2COpenGunMenuPacket(FriendlyByteBuf buf) {
        this.gunNbt = buf.m_130260_();
        this.slotIndex = buf.readInt();
        this.allowPlayerTargeting = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130079_(gunNbt);
        buf.writeInt(slotIndex);
        buf.writeBoolean(allowPlayerTargeting);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // DistExecutor runs the inner lambda only on the client side; the nested ClientHandler
        // keeps Minecraft and the screen class referenced only from that path.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> {
                    // Update client-side config mirror so UI knows if it should disable player targeting features
                    Config.allowPlayerTargeting = allowPlayerTargeting;
                    ClientHandler.openMenu(gunNbt, slotIndex);
                }));
        return true;
    }

    private static class ClientHandler {
        private static void openMenu(CompoundTag nbt, int slot) {
            Minecraft.m_91087_().m_91152_(new PortalGunScreen(nbt, slot));
        }
    }
}
