// Stand-in for Minecraft's GrowingPlantBlock: a plant that grows in a column, like kelp (only its kind matters here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class GrowingPlantBlock extends Block {
    protected GrowingPlantBlock(BlockBehaviour.Properties properties) { super(properties); }
}
