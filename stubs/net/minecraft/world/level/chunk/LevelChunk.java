// Stand-in for Minecraft's LevelChunk (no registry serves Minecraft): a 16x16 column view of a level's block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;
    private final Map<BlockPos, BlockEntity> levelBlockEntities;

    public LevelChunk(Level level, int x, int z, Map<BlockPos, BlockEntity> levelBlockEntities) {
        this.level = level;
        this.x = x;
        this.z = z;
        this.levelBlockEntities = levelBlockEntities;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Builds a fresh filtered copy of the level's map on each call, so changes to it do not reach
     * the level. Minecraft returns the chunk's own live map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        levelBlockEntities.forEach((p, be) -> {
            if (p.getX() >> 4 == x && p.getZ() >> 4 == z) out.put(p, be);
        });
        return out;
    }
}
