// Stand-in for Minecraft's InteractionHand: the main or the off hand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
