// Stand-in for Forge eventbus 7's CancellableEventBus: a listener returning true cancels the event.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Predicate;
import net.minecraftforge.eventbus.api.listener.EventListener;

public final class CancellableEventBus<T> extends EventBus<T> {
    private CancellableEventBus() {}

    @SuppressWarnings("unchecked")
    public static <T> CancellableEventBus<T> create(Class<T> type) {
        return (CancellableEventBus<T>) BusGroup.DEFAULT.buses.computeIfAbsent(type, k -> new CancellableEventBus<>());
    }

    public EventListener addListener(Predicate<T> listener) {
        return add((byte) 0, listener);
    }
}
