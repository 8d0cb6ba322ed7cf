/*
 * Client request carrying one block position, written and read with the paired m_130064_ and
 * m_130135_ calls. The server handler, queued as work, asks the PhoenixCapsuleBlockEntity at that
 * position to repair itself for the sender.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;

/**C2S packet - repairs a broken Phoenix capsule*/

public class C2SRepairCapsulePacket {

    private final BlockPos pos;

    public C2SRepairCapsulePacket(BlockPos pos) {
        this.pos = pos;
    }

    public C2SRepairCapsulePacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender stops the work, and the m_46749_ check on pos comes before any
            // entity lookup.
            if (player != null && player.m_9236_().m_46749_(pos)) {
                BlockEntity be = player.m_9236_().m_7702_(pos);
                // Any other entity at pos, or none, is ignored.
                if (be instanceof PhoenixCapsuleBlockEntity capsule) {
                    capsule.repairCapsule(player);
                }
            }
        });
        return true;
    }
}
