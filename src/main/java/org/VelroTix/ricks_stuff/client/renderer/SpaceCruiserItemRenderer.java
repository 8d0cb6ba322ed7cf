/*
 * Renders the space cruiser as an item, with no entity behind it. getInstance lazily builds one
 * shared renderer from two values fetched from the running client, and that renderer owns a single
 * model. The render method first picks an offset, up to two turns and a uniform scale for the
 * display context. It then draws the model's opaque body at full alpha and its dome at 0.7 alpha,
 * using separate buffers. All transforms sit between paired pose stack calls at the start and end.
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

import org.VelroTix.ricks_stuff.client.model.SpaceCruiserModel;

@OnlyIn(Dist.CLIENT)
public class SpaceCruiserItemRenderer extends BlockEntityWithoutLevelRenderer {
    
    /**
     * Stays null until the first getInstance call, then holds the same renderer for every later
     * call.
     */
    private static SpaceCruiserItemRenderer instance;
    /**
     * Built once in the constructor and reused for every stack this renderer draws.
     */
    private final SpaceCruiserModel model;
    
    public SpaceCruiserItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
        this.model = new SpaceCruiserModel();
    }
    
    /**
     * The client must already be running on the first call, because both constructor arguments
     * come from it. Later calls return the cached object and ignore any change on the client.
     */
    public static SpaceCruiserItemRenderer getInstance() {
        if (instance == null) {
            instance = new SpaceCruiserItemRenderer(
                Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_()
            );
        }
        return instance;
    }
    
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext,
                         PoseStack poseStack,
                         MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Paired with the call at the end of the method, so the context transforms below do not
        // carry over to whatever is drawn next.
        poseStack.m_85836_();
        
        // Different transforms for different contexts
        switch (displayContext) {
            // Each case applies its offset first, then its turns, then its scale. The offset is
            // therefore in unscaled units, and only the model's own coordinates shrink; for
            // example, in the GUI one model unit becomes 0.055 of that space.
            case GUI -> {
                // Centered in GUI with slight rotation
                poseStack.m_85837_(0.5, 0.38, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(28.0f));
                float scale = 0.055f;
                poseStack.m_85841_(scale, scale, scale);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.m_85837_(0.5, 0.35, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(15.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(25.0f));
                float scale = 0.04f;
                poseStack.m_85841_(scale, scale, scale);
            }
            // Mirrors the right-hand case: the offset and second turn match, and only the first
            // turn flips from 15 to -15.
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.5, 0.35, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-15.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(25.0f));
                float scale = 0.04f;
                poseStack.m_85841_(scale, scale, scale);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.m_85837_(0.56, 0.4, 0.48);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(35.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(15.0f));
                float scale = 0.048f;
                poseStack.m_85841_(scale, scale, scale);
            }
            // Mirrors the right hand around the 0.5 centre: x is 0.44 instead of 0.56, and the
            // first turn is -35 instead of 35.
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.44, 0.4, 0.48);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-35.0f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(15.0f));
                float scale = 0.048f;
                poseStack.m_85841_(scale, scale, scale);
            }
            // The only case besides HEAD and default with no turns.
            case GROUND -> {
                // Lying on ground - low and flat
                poseStack.m_85837_(0.5, 0.2, 0.5);
                float scale = 0.045f;
                poseStack.m_85841_(scale, scale, scale);
            }
            case FIXED -> {
                // Item frame display
                poseStack.m_85837_(0.5, 0.5, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
                float scale = 0.048f;
                poseStack.m_85841_(scale, scale, scale);
            }
            case HEAD -> {
                // Uses the largest scale, 0.16, about three times the 0.048 used in first person.
                poseStack.m_85837_(0.5, 0.85, 0.5);
                float scale = 0.16f;
                poseStack.m_85841_(scale, scale, scale);
            }
            // Covers any display context not listed above, with a centred offset and no turns.
            default -> {
                poseStack.m_85837_(0.5, 0.5, 0.5);
                float scale = 0.045f;
                poseStack.m_85841_(scale, scale, scale);
            }
        }
        
        // Render opaque body
        VertexConsumer bodyConsumer = buffer.m_6299_(RenderType.m_110458_(SpaceCruiserModel.TEXTURE));
        // The body is drawn before the dome, with full colour and alpha 1.0.
        model.renderBody(poseStack, bodyConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        
        // Render translucent dome
        VertexConsumer domeConsumer = buffer.m_6299_(PortalRenderTypes.spaceCruiserDome(SpaceCruiserModel.TEXTURE));
        // Alpha 0.7 goes through the dome render type from PortalRenderTypes, kept apart from the
        // body's buffer.
        model.renderDome(poseStack, domeConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 0.7f);
        
        // Every switch branch reaches this line, so the call at the start is always balanced.
        poseStack.m_85849_();
    }
}
