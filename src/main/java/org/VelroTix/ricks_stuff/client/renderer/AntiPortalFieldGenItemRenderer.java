/*
 * Draws the anti-portal field generator model as an item, through one shared renderer instance
 * built on first use. getInstance creates that instance from the client's dispatcher and model set
 * and returns the same object on later calls. Each render call chooses an offset, an optional turn
 * and a uniform scale for the display context, sends the model to a buffer for its texture, and
 * closes the pose-stack scope it opened before returning.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.VelroTix.ricks_stuff.client.model.AntiPortalFieldGenModel;

@OnlyIn(Dist.CLIENT)
public class AntiPortalFieldGenItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Stays null until getInstance is first called, then holds the one shared renderer.
     */
    private static AntiPortalFieldGenItemRenderer instance;
    /**
     * Built once per renderer and reused for every item draw.
     */
    private final AntiPortalFieldGenModel model = new AntiPortalFieldGenModel();

    public AntiPortalFieldGenItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * Reads the client's dispatcher and model set only on the first call, so later calls return
     * the same renderer without touching them again.
     */
    public static AntiPortalFieldGenItemRenderer getInstance() {
        if (instance == null) {
            instance = new AntiPortalFieldGenItemRenderer(
                    Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()
            );
        }
        return instance;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Paired with the pose-stack call at the end of the method, so the context-specific
        // offsets, turns and scales below affect only this draw.
        poseStack.m_85836_();

        // Every branch centres the model at x 0.5, z 0.5 and changes only the height, the turn and
        // the scale, from 0.32 in third person up to 0.58 in the GUI.
        switch (displayContext) {
            // Only the GUI case adds a second turn of 22 degrees about a different axis.
            case GUI -> {
                poseStack.m_85837_(0.5, 0.04, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(22.0f));
                float s = 0.58f;
                poseStack.m_85841_(s, s, s);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.m_85837_(0.5, 0.15, 0.5); // Podniesione
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0f));
                float s = 0.38f;
                poseStack.m_85841_(s, s, s);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.5, 0.15, 0.5); // Podniesione
                // 225 degrees is half a turn beyond the right hand's 45, so the left hand sees the
                // model from the opposite side.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(225.0f));
                float s = 0.38f;
                poseStack.m_85841_(s, s, s);
            }
            // Both third-person hands share one transform with no turn.
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.5, 0.1, 0.5); // Podniesione
                float s = 0.32f;
                poseStack.m_85841_(s, s, s);
            }
            case GROUND -> {
                poseStack.m_85837_(0.5, 0.05, 0.5);
                float s = 0.35f;
                poseStack.m_85841_(s, s, s);
            }
            case FIXED -> {
                poseStack.m_85837_(0.5, 0.08, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
                float s = 0.45f;
                poseStack.m_85841_(s, s, s);
            }
            // Any context not listed above gets no lift and a scale of 0.5.
            default -> {
                poseStack.m_85837_(0.5, 0.0, 0.5);
                float s = 0.5f;
                poseStack.m_85841_(s, s, s);
            }
        }

        VertexConsumer vertexConsumer = buffer.m_6299_(
                RenderType.m_110452_(AntiPortalFieldGenModel.TEXTURE)
        );

        // The colour and alpha multipliers of 1.0 leave the texture unchanged, and a fixed
        // OverlayTexture constant is passed instead of packedOverlay.
        model.render(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        poseStack.m_85849_();
    }
}
