// Stand-in for Minecraft's ItemBlockRenderTypes: setting a block's or fluid's render layer does nothing here.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ItemBlockRenderTypes {
    /**
     * Ignored here; Minecraft records the layer.
     */
    public static void setRenderLayer(Block block, RenderType type) { }

    public static void setRenderLayer(Fluid fluid, RenderType type) { }
}
