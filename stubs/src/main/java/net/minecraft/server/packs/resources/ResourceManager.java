// Stand-in for Minecraft's ResourceManager: the resource packs a reload listener reads.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
