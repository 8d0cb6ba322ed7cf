// Stand-in for Minecraft's BlockEntityRenderDispatcher: an opaque handle passed to item renderers.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher { }
