// Stand-in for Minecraft's MapColor (no registry serves Minecraft): a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0x000000);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    private final int col;

    private MapColor(int col) {
        this.col = col;
    }

    @Override
    public String toString() {
        return String.format("MapColor#%06X", col);
    }
}
