// Stand-in for Minecraft's LanternBlock: a lantern (only its kind matters here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LanternBlock extends Block {
    public LanternBlock(BlockBehaviour.Properties properties) { super(properties); }
}
