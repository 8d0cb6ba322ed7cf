// Stand-in for Minecraft's FogRenderer: only the fog modes a fog hook is told about.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}
