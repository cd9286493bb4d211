// Stand-in for Minecraft's InteractionHand (no registry serves Minecraft): the two hands.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
