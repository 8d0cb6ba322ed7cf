// Stand-in for Minecraft's ServerPlayer: a player on the server, in one of its levels.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(MinecraftServer server, ServerLevel level) { super(level); }
}
