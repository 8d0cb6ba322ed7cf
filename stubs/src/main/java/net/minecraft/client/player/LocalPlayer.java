// Stand-in for Minecraft's LocalPlayer: the player on the client side (the host gives it the server player's profile and copies its state).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** The player this client plays. */
    @Override public boolean m_7578_() { return true; }
}
