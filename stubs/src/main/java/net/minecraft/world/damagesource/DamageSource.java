// Stand-in for Minecraft's DamageSource: the damage type of one hit.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public class DamageSource {
    private final DamageType type;

    public DamageSource(Holder<DamageType> type) { this(type.m_203334_()); }
    DamageSource(DamageType type) { this.type = type; }

    @Override public String toString() { return "DamageSource(" + type + ")"; }
}
