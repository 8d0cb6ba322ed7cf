/*
 * Server-to-client update carrying an entity id and a flag. The handler queues the work and lets
 * DistExecutor run it only on the client. There, ClientHandler stores the flag as IsTinyRick in
 * that entity's persistent data and calls m_6210_ on it.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**S2C packet - tells the client that an entity is (or no longer is) Tiny Rick*/

public class S2CSyncPlayerScalePacket {

    private final int entityId;
    private final boolean isTiny;

    public S2CSyncPlayerScalePacket(int entityId, boolean isTiny) {
        this.entityId = entityId;
        this.isTiny = isTiny;
    }

    public S2CSyncPlayerScalePacket(FriendlyByteBuf buf) {
        // Reads follow the same order toBytes writes: int, then boolean.
        this.entityId = buf.readInt();
        this.isTiny = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(isTiny);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientHandler.apply(entityId, isTiny);
        }));
        return true;
    }

    /**
     * Kept in its own nested class so client-only types are touched only when the client branch
     * runs.
     */
    private static class ClientHandler {
        private static void apply(int entityId, boolean isTiny) {
            Minecraft mc = Minecraft.m_91087_();
            // With no client level, or an id the level cannot find, the update is dropped.
            if (mc.f_91073_ == null) return;
            Entity entity = mc.f_91073_.m_6815_(entityId);
            if (entity != null) {
                entity.getPersistentData().m_128379_("IsTinyRick", isTiny);
                entity.m_6210_();
            }
        }
    }
}
