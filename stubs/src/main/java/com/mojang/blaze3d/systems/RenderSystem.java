// Stand-in for Mojang's RenderSystem: render state calls that do nothing here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Every method is empty; Minecraft's set and keep render state.
 */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void setShader(Supplier<ShaderInstance> shader) { }
    public static void setShaderColor(float r, float g, float b, float a) { }
    public static void setShaderFogStart(float start) { }
    public static void setShaderFogEnd(float end) { }
}
