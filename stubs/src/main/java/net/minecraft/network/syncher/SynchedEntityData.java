// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor; set() tells the entity, the host copies server to client with copyFrom().
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Item<?>> items = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(owner)) id = LAST_ID.get(owner) + 1;
            else {
                id = 0;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
                    if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            LAST_ID.put(owner, id);
            return serializer.accessor(id);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        items.put(key.m_135015_(), new Item<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<?> it = items.get(key.m_135015_());
        if (it == null) throw new IllegalArgumentException("Unknown synced data key " + key + " for " + entity);
        return (Item<T>) it;
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Item<T> it = item(key);
        if (!Objects.equals(it.value, value)) {
            it.value = value;
            it.dirty = true;
            entity.m_7350_(key);
        }
    }

    /**
     * Not in the game's class, which syncs through packets: copies each server item that is dirty
     * or not yet synced here, then clears the server's dirty flags, so a later change reaches only
     * copies made after it.
     */
    public void copyFrom(SynchedEntityData server) {
        for (Item<?> it : server.items.values()) copyItem(it);
        server.items.values().forEach(i -> i.dirty = false);
    }

    private <T> void copyItem(Item<T> src) {
        Item<T> mine = item(src.key);
        if (src.dirty || !mine.synced) {
            mine.synced = true;
            mine.value = src.key.m_135016_().copy(src.value);
            entity.m_7350_(src.key);
        }
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> key;
        T value;
        boolean dirty, synced;

        Item(EntityDataAccessor<T> key, T value) { this.key = key; this.value = value; }
    }
}
