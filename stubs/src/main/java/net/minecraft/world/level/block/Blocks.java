// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names (and the redstone block that powers), with their hardness, collision and kind.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block f_50016_ = replaceable(new Block(plant(0)).named("air"));
    public static final Block f_49990_ = replaceable(new LiquidBlock(() -> Fluids.f_76193_, plant(100)).named("water"));
    public static final Block f_49991_ = replaceable(new LiquidBlock(() -> Fluids.f_76195_, plant(100)).named("lava"));
    public static final Block f_50075_ = new Block(solid(5, 6)).named("iron_block");
    public static final Block f_50330_ = new Block(solid(5, 6)).named("redstone_block");
    public static final Block f_50058_ = new GlassBlock(solid(0.3F, 0.3F).m_60955_()).named("glass");
    public static final Block f_50185_ = new IronBarsBlock(solid(0.3F, 0.3F).m_60955_()).named("glass_pane");
    public static final Block f_50080_ = new Block(solid(50, 1200)).named("obsidian");
    public static final Block f_50723_ = new Block(solid(50, 1200)).named("crying_obsidian");
    public static final Block f_50724_ = new Block(solid(50, 1200)).named("respawn_anchor");
    public static final Block f_220863_ = new Block(solid(55, 1200)).named("reinforced_deepslate");
    public static final Block f_50450_ = new Block(solid(0.5F, 0.5F)).named("magma_block");
    public static final Block f_50683_ = new Block(solid(2, 2).m_60955_()).named("campfire");
    public static final Block f_50684_ = new Block(solid(2, 2).m_60955_()).named("soul_campfire");
    public static final Block f_50083_ = replaceable(new Block(plant(0)).named("fire"));
    public static final Block f_50084_ = replaceable(new Block(plant(0)).named("soul_fire"));
    public static final Block f_50033_ = new WebBlock(plant(4)).named("cobweb");
    public static final Block f_50034_ = replaceable(new BushBlock(plant(0)).named("grass"));
    public static final Block f_50035_ = replaceable(new BushBlock(plant(0)).named("fern"));
    public static final Block f_50036_ = replaceable(new BushBlock(plant(0)).named("dead_bush"));
    public static final Block f_50037_ = replaceable(new BushBlock(plant(0)).named("seagrass"));
    public static final Block f_50038_ = replaceable(new DoublePlantBlock(plant(0)).named("tall_seagrass"));
    public static final Block f_50359_ = replaceable(new DoublePlantBlock(plant(0)).named("tall_grass"));
    public static final Block f_50360_ = replaceable(new DoublePlantBlock(plant(0)).named("large_fern"));
    public static final Block f_50191_ = replaceable(new VineBlock(plant(0.2F)).named("vine"));
    /**
     * plant() takes away collision, so snow here has none, unlike Minecraft, where snow layers
     * have a collision shape.
     */
    public static final Block f_50125_ = replaceable(new SnowLayerBlock(plant(0.1F)).named("snow"));
    public static final Block f_50130_ = new Block(plant(0)).named("sugar_cane");
    /**
     * Through plant(), the lily pad has no collision here, unlike Minecraft, where entities can
     * stand on it.
     */
    public static final Block f_50196_ = new BushBlock(plant(0)).named("lily_pad");
    public static final Block f_50575_ = new GrowingPlantBlock(plant(0)) { }.named("kelp");
    public static final Block f_50576_ = new GrowingPlantBlock(plant(0)) { }.named("kelp_plant");
    public static final Block f_50685_ = new BushBlock(plant(0)).named("sweet_berry_bush");
    public static final Block f_152475_ = replaceable(new Block(plant(0.2F)).named("glow_lichen"));
    public static final Block f_152540_ = new Block(plant(0)).named("spore_blossom");
    /**
     * plant() leaves the big dripleaf without collision here, unlike Minecraft, where its leaf can
     * be stood on.
     */
    public static final Block f_152545_ = new Block(plant(0.1F)).named("big_dripleaf");
    public static final Block f_152546_ = new Block(plant(0.1F)).named("big_dripleaf_stem");
    public static final Block f_152547_ = new BushBlock(plant(0)).named("small_dripleaf");
    public static final Block f_152548_ = replaceable(new Block(plant(0)).named("hanging_roots"));
    public static final Block f_220856_ = new Block(plant(0)).named("frogspawn");

    private static BlockBehaviour.Properties solid(float hardness, float resistance) {
        return new BlockBehaviour.Properties().m_60913_(hardness, resistance);
    }
    private static BlockBehaviour.Properties plant(float hardness) {
        return new BlockBehaviour.Properties().m_60978_(hardness).m_60910_();
    }
    private static Block replaceable(Block block) {
        block.hostProperties().m_222994_();
        block.hostTags.add(BlockTags.f_278394_);
        return block;
    }
}
