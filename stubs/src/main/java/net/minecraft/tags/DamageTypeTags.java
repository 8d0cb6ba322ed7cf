// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod tests (vanilla name where known, else the field name).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> f_268415_ = tag("is_explosion");
    /**
     * Named by its field, not by a vanilla tag.
     */
    public static final TagKey<DamageType> f_268549_ = tag("f_268549_");

    private static TagKey<DamageType> tag(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name)); }
}
