// Stand-in for Forge's EntityEvent: an event about one entity; Size lets handlers change an entity's box and eye height.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    // Posted when an entity works out its size (refreshDimensions); the host applies getNewSize / getNewEyeHeight
    public static class Size extends EntityEvent {
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, EntityDimensions size, float eyeHeight) {
            super(entity);
            this.newSize = size;
            this.newEyeHeight = eyeHeight;
        }

        public EntityDimensions getNewSize() { return newSize; }

        public float getNewEyeHeight() { return newEyeHeight; }

        // updateEyeHeight: the eye height comes from the entity's pose, which here does not scale with the box, so it stays
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) { this.newSize = size; }

        public void setNewEyeHeight(float eyeHeight) { this.newEyeHeight = eyeHeight; }
    }
}
