// Stand-in for Minecraft's ClientPacketListener: the client's view of the server (its dimensions, player list, registries); the host fills it.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    private final Set<ResourceKey<Level>> levels = new LinkedHashSet<>();
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;

    public ClientPacketListener(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    /** The server's dimensions; the host adds and removes them. */
    public Set<ResourceKey<Level>> m_105151_() { return levels; }

    public Collection<PlayerInfo> m_105142_() { return Collections.unmodifiableCollection(players.values()); }

    public PlayerInfo m_104949_(UUID uuid) { return players.get(uuid); }

    public RegistryAccess m_105152_() { return registryAccess; }

    /** Host: a player joined (or its row changed). */
    public void hostAddPlayer(PlayerInfo info) { players.put(info.m_105312_().getId(), info); }

    /** Host: a player left. */
    public void hostRemovePlayer(UUID uuid) { players.remove(uuid); }
}
