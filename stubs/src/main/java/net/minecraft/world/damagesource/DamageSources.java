// Stand-in for Minecraft's DamageSources: a level's ready-made damage sources, by vanilla damage type.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Explosion sources here take player_explosion only for a Player attacker; Minecraft takes it
 * whenever source and attacker are both non-null.
 */
public class DamageSources {
    private final Map<String, Holder.Reference<DamageType>> types = new HashMap<>();

    private Holder.Reference<DamageType> type(String name) {
        return types.computeIfAbsent(name, n -> new Holder.Reference<>(DamageTypes.key(n), new DamageType(n)));
    }

    private DamageSource source(String name, Entity direct, Entity causing) { return new DamageSource(type(name), direct, causing); }

    public DamageSource m_269233_() { return source("lava", null, null); }
    public DamageSource m_268989_() { return source("fall", null, null); }
    public DamageSource m_269515_() { return source("fly_into_wall", null, null); }
    public DamageSource m_269264_() { return source("generic", null, null); }
    public DamageSource m_287172_() { return source("generic_kill", null, null); }
    public DamageSource m_269333_(LivingEntity attacker) { return source("mob_attack", attacker, attacker); }
    /** Host: the source of a player's melee hit (Player.attack). */
    public DamageSource m_269075_(Player attacker) { return source("player_attack", attacker, attacker); }

    public DamageSource m_269036_(Entity source, Entity attacker) {
        return source(attacker instanceof Player ? "player_explosion" : "explosion", source, attacker);
    }
}
