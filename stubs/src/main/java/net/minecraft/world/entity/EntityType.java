// Stand-in for Minecraft's EntityType: the kind of an entity and its box size.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    final float width, height;

    public EntityType(float width, float height) { this.width = width; this.height = height; }
}
