// Stand-in for Minecraft's DamageSources: a level's ready-made damage sources.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource lava = new DamageSource(new DamageType("lava"));

    public DamageSource m_269233_() { return lava; }
}
