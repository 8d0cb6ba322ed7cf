// Stand-in for Minecraft's ItemRenderer: draws an item stack in the world; here it only counts the calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private int renders;

    public void m_269128_(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
                          PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        // Only counts; Minecraft draws the stack.
        renders++;
    }

    /** Host: how many item stacks were rendered. */
    public int hostRenderCount() { return renders; }
}
