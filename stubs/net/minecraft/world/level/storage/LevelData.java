// Stand-in for Minecraft's LevelData (no registry serves Minecraft): the clock, weather and spawn point a level and its client view share.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public class LevelData {
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private RespawnData respawnData = new RespawnData(new BlockPos(0, 0, 0), 0.0F, 0.0F);

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public RespawnData getRespawnData() { return respawnData; }
    public void setSpawn(RespawnData data) { respawnData = data; }

    public record RespawnData(BlockPos pos, float yaw, float pitch) {
    }
}
