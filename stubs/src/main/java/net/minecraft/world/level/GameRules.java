// Stand-in for Minecraft's GameRules: a level's boolean game rules by key (defaults as in vanilla).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }

        @Override public String toString() { return id; }
    }

    public static final class BooleanValue { private BooleanValue() { } }

    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);

    /**
     * Nothing writes this map here, so each rule keeps its default, unlike Minecraft, where rules
     * can be changed.
     */
    private final Map<Key<BooleanValue>, Boolean> values = new HashMap<>();

    public boolean m_46207_(Key<BooleanValue> key) { return values.getOrDefault(key, key.defaultValue); }
}
