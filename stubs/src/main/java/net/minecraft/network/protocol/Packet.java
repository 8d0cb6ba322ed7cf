// Stand-in for Minecraft's Packet: a message to a packet listener; the host reads the concrete packet's data.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
