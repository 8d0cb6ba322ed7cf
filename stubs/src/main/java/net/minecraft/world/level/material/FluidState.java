// Stand-in for Minecraft's FluidState: the fluid at a place (the empty fluid where there is none).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid m_76152_() { return type; }
    public boolean m_76178_() { return type == Fluids.f_76191_; }
    public boolean m_205070_(TagKey<Fluid> tag) { return type.hostTags.contains(tag); }
    public BlockState m_76188_() { return type.m_5804_(this); }

    @Override public String toString() { return "FluidState(" + type + ")"; }
}
