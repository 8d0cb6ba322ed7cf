/*
 * Tells the client to start the Phoenix resurrection overlay, carrying a duration, a catalyst type
 * number and a corrupted flag. The three values are written and read in the same order (long, int,
 * boolean). From the main-thread queue, on the client side only, they are passed unchanged to
 * PhoenixResurrectionOverlay.trigger.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.client.overlay.PhoenixResurrectionOverlay;

public class S2CPhoenixResurrectionPacket {

    private final long duration;
    private final int catalystType;
    private final boolean isCorrupted;

    public S2CPhoenixResurrectionPacket(long duration, int catalystType, boolean isCorrupted) {
        this.duration = duration;
        this.catalystType = catalystType;
        this.isCorrupted = isCorrupted;
    }

    public S2CPhoenixResurrectionPacket(FriendlyByteBuf buf) {
        this.duration = buf.readLong();
        this.catalystType = buf.readInt();
        this.isCorrupted = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeLong(duration);
        buf.writeInt(catalystType);
        buf.writeBoolean(isCorrupted);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The nested ClientHandler keeps the overlay class referenced only from this client-only
        // lambda.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientHandler.trigger(duration, catalystType, isCorrupted);
        }));
        return true;
    }

    private static class ClientHandler {
        private static void trigger(long duration, int catalystType, boolean isCorrupted) {
            PhoenixResurrectionOverlay.trigger(duration, catalystType, isCorrupted);
        }
    }
}
