// Stand-in for Minecraft's BlockTags: the block tags the mod tests (vanilla name where known, else the field name).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("minecraft", "block"));

    /**
     * This key's path is the field name, so unlike Minecraft's tag it matches no vanilla tag.
     */
    public static final TagKey<Block> f_13028_ = tag("f_13028_");
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13037_ = tag("f_13037_");
    public static final TagKey<Block> f_13040_ = tag("f_13040_");
    public static final TagKey<Block> f_13041_ = tag("flowers");
    public static final TagKey<Block> f_13049_ = tag("f_13049_");
    public static final TagKey<Block> f_13050_ = tag("f_13050_");
    public static final TagKey<Block> f_13070_ = tag("f_13070_");
    public static final TagKey<Block> f_13073_ = tag("f_13073_");
    public static final TagKey<Block> f_13076_ = tag("f_13076_");
    public static final TagKey<Block> f_13087_ = tag("f_13087_");
    public static final TagKey<Block> f_13104_ = tag("f_13104_");
    public static final TagKey<Block> f_144265_ = tag("f_144265_");
    public static final TagKey<Block> f_260523_ = tag("f_260523_");
    public static final TagKey<Block> f_278394_ = tag("replaceable");
    public static final TagKey<Block> f_278411_ = tag("f_278411_");

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(BLOCK, new ResourceLocation("minecraft", name)); }
}
