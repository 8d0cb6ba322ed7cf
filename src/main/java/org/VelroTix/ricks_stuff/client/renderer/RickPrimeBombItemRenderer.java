/*
 * Draws the bomb as an item, placing one RickPrimeBombModel differently for each display context.
 * The shared instance is created on the first getInstance call from the client's dispatcher and
 * model set. m_108829_ pushes the pose, applies the context's translate, rotate and scale, draws
 * the model with the ON texture from RickPrimeBombRenderer, then pops.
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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.VelroTix.ricks_stuff.client.model.RickPrimeBombModel;

@OnlyIn(Dist.CLIENT)
public class RickPrimeBombItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static RickPrimeBombItemRenderer instance;
    /**
     * A separate model object from the one RickPrimeBombRenderer holds.
     */
    private final RickPrimeBombModel model = new RickPrimeBombModel();

    public RickPrimeBombItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    public static RickPrimeBombItemRenderer getInstance() {
        if (instance == null) {
            // Both constructor arguments come from the object that Minecraft.m_91087_() returns.
            instance = new RickPrimeBombItemRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        }
        return instance;
    }

    @Override
    public void m_108829_( ItemStack stack,  ItemDisplayContext displayContext,  PoseStack poseStack,  MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Every case translates first, then rotates, then scales. In that order the rotation turns
        // the model about the translated point, and the scale does not shrink the translation.
        poseStack.m_85836_();

        switch(displayContext) {
            case GUI -> {
                poseStack.m_85837_(0.5, 0.5, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(28.0f));
                float s = 0.65f;
                poseStack.m_85841_(s, s, s);
            }
            // The left-hand case mirrors this one: x is 0.44 instead of 0.56, the same 0.06 on the
            // other side of 0.5, and the first rotation is −75° instead of 75°.
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.m_85837_(0.56, 0.46, 0.48);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(75.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(12.0f));
                float s = 0.5f;
                poseStack.m_85841_(s, s, s);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.44, 0.46, 0.48);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-75.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(12.0f));
                float s = 0.5f;
                poseStack.m_85841_(s, s, s);
            }
            // Third-person left and right use identical values, so unlike first person the model
            // is not mirrored between hands.
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.m_85837_(0.5, 0.38, 0.52);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(20.0f));
                float s = 0.42f;
                poseStack.m_85841_(s, s, s);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.5, 0.38, 0.52);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(20.0f));
                float s = 0.42f;
                poseStack.m_85841_(s, s, s);
            }
            case GROUND -> {
                poseStack.m_85837_(0.5, 0.3, 0.5);
                float s = 0.55f;
                poseStack.m_85841_(s, s, s);
            }
            case FIXED -> {
                poseStack.m_85837_(0.5, 0.5, 0.5);
                float s = 0.6f;
                poseStack.m_85841_(s, s, s);
            }
            // Any other context is simply centred at 0.5 on each axis and drawn at half scale.
            default -> {
                poseStack.m_85837_(0.5, 0.5, 0.5);
                float s = 0.5f;
                poseStack.m_85841_(s, s, s);
            }
        }

        // Always uses BOMB_TEXTURE_ON whatever the stack holds, so the item never shows the OFF or
        // FLASH textures the entity uses.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(RickPrimeBombRenderer.BOMB_TEXTURE_ON));
        model.render(poseStack, consumer, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);

        // Matches the push above, so this item's transforms do not carry over to whatever is drawn
        // next.
        poseStack.m_85849_();
    }
}
