/*
 * Sends a new radius and on/off state for an anti-portal field generator at a block position from
 * client to server. The server applies them on the main thread only if the position passes the
 * level's m_46749_ check, holds an AntiPortalFieldGenBlockEntity and is within reach of the
 * sender.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;

public class C2SUpdateAntiPortalConfigPacket {

    private final BlockPos pos;
    private final int radius;
    private final boolean enabled;

    public C2SUpdateAntiPortalConfigPacket(BlockPos pos, int radius, boolean enabled) {
        this.pos = pos;
        this.radius = radius;
        this.enabled = enabled;
    }

    /**
     * Field order must match toBytes: position, int radius, then boolean.
     */
    public C2SUpdateAntiPortalConfigPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.radius = buf.readInt();
        this.enabled = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(radius);
        buf.writeBoolean(enabled);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null && player.m_9236_().m_46749_(pos)) {
                BlockEntity be = player.m_9236_().m_7702_(pos);
                // Only from within reach of the generator, as its screen's menu allows (8 blocks)
                if (be instanceof AntiPortalFieldGenBlockEntity generator
                        && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0) {
                    // Worked case: standing 6 blocks off in X and 6 in Z from the block centre
                    // gives 36 + 36 = 72, above 64, so nothing changes and no reply is sent.
                    generator.setRadius(radius);
                    generator.setEnabled(enabled);
                }
            }
        });
        return true;
    }
}
