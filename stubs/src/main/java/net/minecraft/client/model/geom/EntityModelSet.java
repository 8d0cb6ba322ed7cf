// Stand-in for Minecraft's EntityModelSet: an opaque handle passed to item renderers.
package net.minecraft.client.model.geom;

public class EntityModelSet { }
