// Stand-in for the per-colour block family Minecraft's Blocks.CARPET names (no registry serves Minecraft): one block per dye colour used.
package net.minecraft.world.level.block;

public class ColorSet {
    private final Block white;
    private final Block lightGray;

    public ColorSet(Block white, Block lightGray) {
        this.white = white;
        this.lightGray = lightGray;
    }

    public Block white() { return white; }
    public Block lightGray() { return lightGray; }
}
