/*
 * Tells a client to play the portal fade overlay with a given colour and duration. The colour goes
 * over the wire as an int followed by the duration as a long, and both are read back in that
 * order. On receipt, the call is deferred with enqueueWork and reaches PortalFadeOverlay only on
 * the client dist.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.client.overlay.PortalFadeOverlay;

public class S2CTeleportOverlayPacket {

    public static final int COLOR_WHITE_FLASH = 0x63;

    private final int color;
    private final long duration;

    public S2CTeleportOverlayPacket(int color) {
        // The one-argument form always uses a duration of 600.
        this(color, 600);
    }

    public S2CTeleportOverlayPacket(int color, long duration) {
        this.color = color;
        this.duration = duration;
    }

    public S2CTeleportOverlayPacket(FriendlyByteBuf buf) {
        this.color = buf.readInt();
        this.duration = buf.readLong();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(color);
        buf.writeLong(duration);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandler.trigger(color, duration)));
        return true;
    }

    /**
     * PortalFadeOverlay is called only through this nested class, and handle reaches the class
     * only inside the Dist.CLIENT runnable.
     */
    private static class ClientHandler {
        private static void trigger(int color, long duration) {
            PortalFadeOverlay.trigger(color, duration);
        }
    }
}
