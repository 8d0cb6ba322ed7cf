// Stand-in for Minecraft's Connection: the network link a packet came over (only a type here: the host is in one process).
package net.minecraft.network;

public class Connection {
}
