// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity id and the velocity to give it on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) { this.id = id; }

    public int getId() { return id; }
}
