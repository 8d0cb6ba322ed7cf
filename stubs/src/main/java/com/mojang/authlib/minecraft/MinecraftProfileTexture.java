// Stand-in for Mojang authlib's MinecraftProfileTexture: a skin/cape texture url with its metadata.
package com.mojang.authlib.minecraft;

import java.util.Map;

public class MinecraftProfileTexture {
    public enum Type { SKIN, CAPE, ELYTRA }

    private final Map<String, String> metadata;

    public MinecraftProfileTexture(String url, Map<String, String> metadata) { this.metadata = metadata; }

    public String getMetadata(String key) { return metadata == null ? null : metadata.get(key); }
}
