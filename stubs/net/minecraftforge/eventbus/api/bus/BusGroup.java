// Stand-in for Forge eventbus 7's BusGroup: a named group holding one bus per event class.
package net.minecraftforge.eventbus.api.bus;

import java.util.HashMap;
import java.util.Map;

public final class BusGroup {
    public static final BusGroup DEFAULT = new BusGroup("default");
    final Map<Class<?>, EventBus<?>> buses = new HashMap<>();
    private final String name;

    private BusGroup(String name) {
        this.name = name;
    }

    public static BusGroup create(String name) {
        return new BusGroup(name);
    }

    @Override
    public String toString() {
        return "BusGroup " + name;
    }
}
