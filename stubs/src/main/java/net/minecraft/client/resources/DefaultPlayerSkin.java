// Stand-in for Minecraft's DefaultPlayerSkin: the Steve (wide) or Alex (slim) skin a UUID gets when it has no skin of its own.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() { return STEVE; }

    public static ResourceLocation m_118627_(UUID uuid) { return isSlim(uuid) ? ALEX : STEVE; }

    public static String m_118629_(UUID uuid) { return isSlim(uuid) ? "slim" : "default"; }

    private static boolean isSlim(UUID uuid) { return (uuid.hashCode() & 1) == 1; }
}
