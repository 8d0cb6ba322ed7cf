// Stand-in for Minecraft's ItemBlockRenderTypes: remembers the render layer set for each block and fluid.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> BLOCKS = new ConcurrentHashMap<>();
    private static final Map<Fluid, RenderType> FLUIDS = new ConcurrentHashMap<>();

    public static void setRenderLayer(Block block, RenderType type) { BLOCKS.put(block, type); }

    public static void setRenderLayer(Fluid fluid, RenderType type) { FLUIDS.put(fluid, type); }

    /** Host: the layer set for a block, or null. */
    public static RenderType hostBlockLayer(Block block) { return BLOCKS.get(block); }

    /** Host: the layer set for a fluid, or null. */
    public static RenderType hostFluidLayer(Fluid fluid) { return FLUIDS.get(fluid); }
}
