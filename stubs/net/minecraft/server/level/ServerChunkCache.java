// Stand-in for Minecraft's ServerChunkCache (no registry serves Minecraft): the level's generator and the chunks loaded around its players.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;

    ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState(seed);
    }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }

    public LevelChunk getChunkNow(int x, int z) {
        return level.isChunkLoaded(x, z, ServerLevel.VIEW_DISTANCE) ? level.getChunk(x, z) : null;
    }
}
