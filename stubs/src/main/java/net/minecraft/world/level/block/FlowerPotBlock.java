// Stand-in for Minecraft's FlowerPotBlock: a flower pot (only its kind matters here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerPotBlock extends Block {
    public FlowerPotBlock(BlockBehaviour.Properties properties) { super(properties); }
}
