// Stand-in for Forge's ClientPlayerNetworkEvent.LoggingOut: the client leaves its world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public interface ClientPlayerNetworkEvent {
    record LoggingOut() implements ClientPlayerNetworkEvent {
        public static final EventBus<LoggingOut> BUS = EventBus.create(LoggingOut.class);
    }
}
