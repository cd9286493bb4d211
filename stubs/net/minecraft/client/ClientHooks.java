// Stand-in only (no registry serves Minecraft): the places in the client where a loader's mixins hook in.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ClientHooks {
    default void clientTickStart(Minecraft mc) {}

    default void clientTickEnd(Minecraft mc) {}

    default void renderHud(GuiGraphicsExtractor g, DeltaTracker delta) {}

    default void disconnected(Minecraft mc) {}
}
