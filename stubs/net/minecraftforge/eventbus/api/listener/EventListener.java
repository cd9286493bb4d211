// Stand-in for Forge eventbus 7's EventListener: the handle addListener returns.
package net.minecraftforge.eventbus.api.listener;

public interface EventListener {
    byte priority();
}
