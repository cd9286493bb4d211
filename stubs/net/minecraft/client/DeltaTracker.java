// Stand-in for Minecraft's DeltaTracker (no registry serves Minecraft): frame timing handed to HUD layers; the stand-in renders whole ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = partialTickFrozen -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean partialTickFrozen);
}
