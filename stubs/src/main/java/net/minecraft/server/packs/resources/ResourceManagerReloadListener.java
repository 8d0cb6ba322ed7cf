// Stand-in for Minecraft's ResourceManagerReloadListener: called when resources are reloaded.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void m_6213_(ResourceManager resourceManager);
}
