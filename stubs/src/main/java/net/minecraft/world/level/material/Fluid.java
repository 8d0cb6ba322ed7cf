// Stand-in for Minecraft's Fluid: a fluid kind with its default state, tags, tick delay and the block it places.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);
    /** The tags this fluid is in; the host (or a test) fills them. */
    public final Set<TagKey<Fluid>> hostTags = new HashSet<>();

    public final FluidState m_76145_() { return defaultState; }

    /** The block state that stands for this fluid state in the world; air unless a fluid says otherwise. */
    protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }

    public int m_6718_(Level level) { return 5; }
}
