// Stand-in for Minecraft's ClientLevel (no registry serves Minecraft): the client's view of the integrated server's level (same blocks and entities); local sounds go to the SoundManager.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server);
        this.server = server;
    }

    public ServerLevel getServerLevel() {
        return server;
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> shown = new ArrayList<>();
        for (Entity e : server.getAllEntities()) if (!e.isRemoved()) shown.add(e);
        return shown;
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager()
                .play(new SimpleSoundInstance(sound, source, volume, pitch, getRandom(), x, y, z));
    }
}
