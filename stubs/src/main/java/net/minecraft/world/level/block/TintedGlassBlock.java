// Stand-in for Minecraft's TintedGlassBlock: tinted glass (only its kind matters here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TintedGlassBlock extends GlassBlock {
    public TintedGlassBlock(BlockBehaviour.Properties properties) { super(properties); }
}
