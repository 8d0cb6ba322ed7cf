// Stand-in for Minecraft's ServerPlayer: a player on the server, in one of its levels, with its connection.
package net.minecraft.server.level;

import java.lang.reflect.Field;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.ITeleporter;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level) { this(server, level, new GameProfile(UUID.randomUUID(), "Player")); }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer m_20194_() { return server; }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { m_9236_().sounds.add(sound); }

    /** Moves the player into another level (or within its own) at the given place and rotation. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) hostMoveToLevel(level);
        f_8906_.m_9774_(x, y, z, yRot, xRot);
    }

    /** Closes an open menu the player may no longer use; sends the open menu's changes to the client. */
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            f_36096_.m_6877_(this);
            f_36096_ = f_36095_;
        }
        f_36096_.m_38946_();
    }

    /** Host: the Q key: drops one item (or the whole stack) from the selected slot, unless the item refuses. */
    public boolean m_182294_(boolean fullStack) {
        Inventory inventory = m_150109_();
        ItemStack selected = inventory.m_36056_();
        if (selected.m_41619_() || !selected.m_41720_().onDroppedByPlayer(selected, this)) return false;
        ItemStack thrown = inventory.m_7407_(inventory.f_35977_, fullStack ? selected.m_41613_() : 1);
        return m_36176_(thrown, false) != null;
    }

    /** Forge: the player itself moves into the destination level; the teleporter then places it. */
    @Override public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        return teleporter.placeEntity(this, m_284548_(), dest, m_146908_(), spawnPortal -> {
            if (dest != m_9236_()) hostMoveToLevel(dest);
            return this;
        });
    }

    // Entity offers no way to change an entity's level, so its Level field is set directly.
    private void hostMoveToLevel(ServerLevel to) {
        m_9236_().hostEntities().remove(this);
        try {
            for (Field field : Entity.class.getDeclaredFields()) {
                if (field.getType() != Level.class) continue;
                field.setAccessible(true);
                field.set(this, to);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move the player to " + to.m_46472_(), e);
        }
        to.m_7967_(this);
    }
}
