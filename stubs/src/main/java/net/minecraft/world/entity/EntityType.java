// Stand-in for Minecraft's EntityType: the kind of an entity: its factory and box size.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String name;

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public EntityType(float width, float height) { this(null, EntityDimensions.m_20395_(width, height), "?"); }

    EntityType(EntityFactory<T> factory, EntityDimensions dimensions, String name) {
        this.factory = factory; this.dimensions = dimensions; this.name = name;
    }

    /** Makes a new entity of this type in the level (not added to it); null if the type has no factory. */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    EntityDimensions dimensions() { return dimensions; }

    @Override public String toString() { return "EntityType[" + name + "]"; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
            private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> m_20719_() { return this; }

        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, dimensions, name); }
    }
}
