// Stand-in for Minecraft's InteractionHand, which can't be had here.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
