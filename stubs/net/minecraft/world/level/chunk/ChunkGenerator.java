// Stand-in for Minecraft's ChunkGenerator (no registry serves Minecraft): flat terrain (bedrock, stone, dirt, grass up to a ground height the host lays); none until laid.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final int minY;
    private final int height;
    private int surfaceY;

    public ChunkGenerator(int minY, int height) {
        this.minY = minY;
        this.height = height;
        this.surfaceY = minY - 1;
    }

    public int minY() { return minY; }
    public int height() { return height; }
    public int surfaceY() { return surfaceY; }

    public void setSurfaceY(int y) {
        surfaceY = y;
    }

    public BlockState terrainAt(int y) {
        if (y > surfaceY) return Blocks.AIR.defaultBlockState();
        if (y == surfaceY) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y >= surfaceY - 3) return Blocks.DIRT.defaultBlockState();
        return y == minY ? Blocks.BEDROCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /**
     * Ignores x, z and the heightmap type here, giving one height for every column. Minecraft's
     * generators answer per column and type.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, Level level, RandomState random) {
        return surfaceY + 1;
    }
}
