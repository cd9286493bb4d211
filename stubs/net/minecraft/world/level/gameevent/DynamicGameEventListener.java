// Stand-in for Minecraft's DynamicGameEventListener (no registry serves Minecraft): a listener an entity adds to and removes from its level.
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.ServerLevel;

public class DynamicGameEventListener<T extends GameEventListener> {
    private final T listener;

    public DynamicGameEventListener(T listener) {
        this.listener = listener;
    }

    public void add(ServerLevel level) {
        level.getGameEventListeners().add(listener);
    }

    public void remove(ServerLevel level) {
        level.getGameEventListeners().remove(listener);
    }
}
