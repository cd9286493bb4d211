// Stand-in for Minecraft's AbstractContainerMenu (no registry serves Minecraft): an open screen's slots; the stand-in client shares the server's stacks, so there is nothing to send.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void broadcastChanges() {}
}
