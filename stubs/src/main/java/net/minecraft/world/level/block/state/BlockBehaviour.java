// Stand-in for Minecraft's BlockBehaviour: the overridable behaviour of a block and its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class BlockBehaviour {
    public static class Properties {
        public Properties() { }
    }

    protected BlockBehaviour(Properties properties) { }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) { }
}
