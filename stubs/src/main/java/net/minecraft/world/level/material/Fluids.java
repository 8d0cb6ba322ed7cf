// Stand-in for Minecraft's Fluids: the empty fluid, water and lava (source and flowing), placing their blocks.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid() { @Override public String toString() { return "empty"; } };
    public static final FlowingFluid f_76193_ = new Vanilla("water", false, 5);
    public static final FlowingFluid f_76192_ = new Vanilla("flowing_water", false, 5);
    public static final FlowingFluid f_76195_ = new Vanilla("lava", true, 30);
    public static final FlowingFluid f_76194_ = new Vanilla("flowing_lava", true, 30);

    private static final class Vanilla extends FlowingFluid {
        private final String name;
        private final boolean lava;
        private final int tickDelay;

        Vanilla(String name, boolean lava, int tickDelay) {
            this.name = name; this.lava = lava; this.tickDelay = tickDelay;
            hostTags.add(lava ? FluidTags.f_13132_ : FluidTags.f_13131_);
        }

        @Override protected BlockState m_5804_(FluidState state) {
            Block block = lava ? Blocks.f_49991_ : Blocks.f_49990_;
            return block.m_49966_();
        }
        /**
         * Lava always waits 30 ticks here, ignoring the level, while Minecraft gives lava in an
         * ultrawarm dimension, such as the Nether, a delay of 10.
         */
        @Override public int m_6718_(Level level) { return tickDelay; }
        @Override public String toString() { return name; }
    }
}
