// Stand-in for Minecraft's ClientGamePacketListener: the client side that game packets go to (only a type here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
