// Stand-in for Minecraft's DamageSource: the damage type of one hit (with its key and tags) and the entities behind it.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Tag tests read a fixed table of two tags, so any other tag, or a key outside the minecraft
 * namespace, gives false; Minecraft asks the type's registry holder.
 */
public class DamageSource {
    // The vanilla tag members this host knows about (tags the mod tests).
    private static final Map<TagKey<DamageType>, Set<String>> TAGS = Map.of(
            DamageTypeTags.f_268415_, Set.of("explosion", "player_explosion", "fireworks", "wither_skull", "bad_respawn_point"),
            DamageTypeTags.f_268549_, Set.of("fall", "stalagmite"));

    private final DamageType type;
    private final ResourceKey<DamageType> key;
    private final Entity directEntity, causingEntity;

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type.m_203334_(), type instanceof Holder.Reference<DamageType> r ? r.key() : null, directEntity, causingEntity);
    }
    DamageSource(DamageType type, ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this.type = type; this.key = key; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }

    public Entity m_7639_() { return causingEntity; }

    public boolean m_276093_(ResourceKey<DamageType> k) { return k.equals(key); }

    public boolean m_269533_(TagKey<DamageType> tag) {
        Set<String> members = TAGS.get(tag);
        return members != null && key != null && key.m_135782_().m_135827_().equals("minecraft") && members.contains(key.m_135782_().m_135815_());
    }

    @Override public String toString() { return "DamageSource (" + type + ")"; }
}
