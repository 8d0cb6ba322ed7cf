// Stand-in for Forge's RenderPlayerEvent: posted around drawing a player, with the pose stack the handlers may push, scale and pop.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;
    private final PoseStack poseStack;

    /**
     * Forge's event also gives the renderer, buffer source and packed light, while this one holds
     * only these three.
     */
    protected RenderPlayerEvent(Player player, float partialTick, PoseStack poseStack) {
        this.player = player;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
    }

    public Player getEntity() { return player; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick, PoseStack poseStack) { super(player, partialTick, poseStack); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, float partialTick, PoseStack poseStack) { super(player, partialTick, poseStack); }
    }
}
