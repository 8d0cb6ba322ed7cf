// Stand-in for Forge's ForgeFlowingFluid: a fluid built from Properties (fluid type, source / flowing forms, block, bucket).
package net.minecraftforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected ForgeFlowingFluid(Properties properties) { this.properties = properties; }

    public abstract boolean isSource();

    /** The block standing for this fluid in the world: its LiquidBlock, or air when it has none. */
    @Override
    protected BlockState m_5804_(FluidState state) {
        LiquidBlock block = properties.block.get();
        // Gives the block's default state only, without the level that Forge sets on it from the
        // fluid state.
        return block == null ? Blocks.f_50016_.m_49966_() : block.m_49966_();
    }

    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) { super(properties); }

        @Override
        public boolean isSource() { return true; }
    }

    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) { super(properties); }

        @Override
        public boolean isSource() { return false; }
    }

    public static class Properties {
        private final Supplier<? extends Fluid> still, flowing;
        private Supplier<? extends LiquidBlock> block = () -> null;

        /**
         * The fluid type is dropped, and so is every tuning value below; only still, flowing and
         * block are stored, unlike Forge's Properties, which keep them all.
         */
        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.still = still;
            this.flowing = flowing;
        }

        public Properties slopeFindDistance(int value) {
            return this;
        }

        public Properties levelDecreasePerBlock(int value) {
            return this;
        }

        public Properties block(Supplier<? extends LiquidBlock> value) {
            block = value;
            return this;
        }

        public Properties bucket(Supplier<? extends Item> value) {
            return this;
        }

        public Properties tickRate(int value) {
            return this;
        }

        public Properties explosionResistance(float value) {
            return this;
        }
    }
}
