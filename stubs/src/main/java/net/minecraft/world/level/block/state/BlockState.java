// Stand-in for Minecraft's BlockState: one combination of a block's property values; asks its block for shapes and behaviour.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) { this(block, Map.of()); }
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_204336_(TagKey<Block> tag) { return block.hostTags.contains(tag); }
    /**
     * Only the single air block counts here, while in Minecraft cave air and void air are air too.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        BlockState state = block.m_49965_().hostState(next);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        return state;
    }

    public FluidState m_60819_() { return block.m_5888_(this); }
    public boolean m_278721_() { return block instanceof LiquidBlock; }
    public boolean m_155947_() { return block instanceof EntityBlock; }

    /** Whether a block of this state can be put in its place (air, fluids, plants marked replaceable). */
    public boolean m_247087_() { return block.hostProperties().replaceable; }
    public boolean m_60722_(Fluid fluid) { return m_247087_() && m_60819_().m_76152_() != fluid; }

    /** Solid and blocking motion alike: the state has a collision shape and is neither air nor a fluid. */
    public boolean m_280296_() { return !m_60795_() && !m_278721_() && !m_60812_(null, BlockPos.f_121853_).m_83281_(); }
    public boolean m_280555_() { return m_280296_(); }

    public float m_60800_(BlockGetter level, BlockPos pos) { return block.hostProperties().destroyTime; }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return block.m_5939_(this, level, pos, ctx); }

    @Override public String toString() { return "BlockState(" + block + (values.isEmpty() ? "" : values.toString()) + ")"; }
}
