// Stand-in for Minecraft's SkinManager: no skin server here, so every profile has no textures and wears its default skin.
package net.minecraft.client.resources;

import java.util.Map;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public ResourceLocation m_240306_(GameProfile profile) {
        return profile.getId() == null ? DefaultPlayerSkin.m_118626_() : DefaultPlayerSkin.m_118627_(profile.getId());
    }

    /**
     * Always empty; Minecraft reads the profile's textures.
     */
    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> m_118815_(GameProfile profile) { return Map.of(); }
}
