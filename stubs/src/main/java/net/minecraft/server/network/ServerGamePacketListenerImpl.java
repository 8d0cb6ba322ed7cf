// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server; packets sent are only recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    /** Host: the vanilla packets sent to this player, oldest first. */
    public final List<Packet<?>> hostSent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }

    public void m_9829_(Packet<?> packet) { hostSent.add(packet); }
}
