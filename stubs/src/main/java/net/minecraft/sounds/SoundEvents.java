// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays (ids where known, else the field name).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Several sounds here take their field name as path, unlike Minecraft, where every field holds its
 * real sound id.
 */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11669_ = of("f_11669_");
    public static final SoundEvent f_11671_ = of("block.anvil.use");
    public static final SoundEvent f_11780_ = of("item.bucket.empty");
    public static final SoundEvent f_11783_ = of("item.bucket.fill");
    public static final SoundEvent f_11913_ = of("entity.generic.explode");
    public static final SoundEvent f_11917_ = of("f_11917_");
    public static final SoundEvent f_11937_ = of("block.fire.extinguish");
    public static final SoundEvent f_11942_ = of("f_11942_");
    public static final SoundEvent f_11988_ = of("f_11988_");
    public static final SoundEvent f_12018_ = of("entity.item.break");
    public static final SoundEvent f_12019_ = of("entity.item.pickup");
    public static final SoundEvent f_12030_ = of("block.lava.ambient");
    public static final SoundEvent f_12032_ = of("block.lava.pop");
    public static final SoundEvent f_12065_ = of("f_12065_");

    private static SoundEvent of(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
