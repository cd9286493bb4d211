// Stand-in for Mojang's blaze3d InputConstants (no registry serves Minecraft): key input kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYBOARD, MOUSE
    }
}
