// Stand-in for Minecraft's MobEffects: the vanilla effects the mod applies.
package net.minecraft.world.effect;

/**
 * These effects carry only a name, with no category, colour or registry entry as Minecraft's have.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("speed");
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19604_ = new MobEffect("nausea");
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    public static final MobEffect f_19607_ = new MobEffect("fire_resistance");
    public static final MobEffect f_19612_ = new MobEffect("hunger");
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    public static final MobEffect f_19614_ = new MobEffect("poison");
    public static final MobEffect f_19615_ = new MobEffect("wither");
    public static final MobEffect f_19617_ = new MobEffect("absorption");
    public static final MobEffect f_19591_ = new MobEffect("slow_falling");
}
