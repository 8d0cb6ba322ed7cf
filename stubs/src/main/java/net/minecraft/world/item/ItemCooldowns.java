// Stand-in for Minecraft's ItemCooldowns: per-item use cooldowns counted in the owner's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return endTicks.getOrDefault(item, tickCount) > tickCount; }

    public void m_41524_(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }

    // The owner (a player) ticks this once per game tick.
    public void m_41518_() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
