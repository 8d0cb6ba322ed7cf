// Stand-in for Minecraft's ClientLevel: the client's copy of a dimension (the host mirrors the server's into it).
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public Player m_46003_(UUID uuid) {
        for (Entity e : hostEntities()) {
            if (e instanceof Player p && !p.m_213877_() && p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }

    /** Every entity the client has in this level. */
    public Iterable<Entity> m_104735_() {
        return java.util.List.copyOf(hostEntities());
    }
}
