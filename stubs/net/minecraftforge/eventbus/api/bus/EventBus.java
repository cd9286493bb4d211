// Stand-in for Forge eventbus 7's EventBus: listeners by priority (highest first), post runs them in order.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraftforge.eventbus.api.listener.EventListener;

public class EventBus<T> {
    private final List<Entry<T>> listeners = new ArrayList<>();

    EventBus() {}

    public static <T> EventBus<T> create(Class<T> type) {
        return create(BusGroup.DEFAULT, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> EventBus<T> create(BusGroup group, Class<T> type) {
        return (EventBus<T>) group.buses.computeIfAbsent(type, k -> new EventBus<>());
    }

    public EventListener addListener(Consumer<T> listener) {
        return addListener((byte) 0, listener);
    }

    public EventListener addListener(byte priority, Consumer<T> listener) {
        return add(priority, event -> {
            listener.accept(event);
            return false;
        });
    }

    EventListener add(byte priority, Predicate<T> body) {
        Entry<T> entry = new Entry<>(priority, body);
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority() >= priority) i++;
        listeners.add(i, entry);
        return entry;
    }

    public boolean post(T event) {
        for (Entry<T> entry : List.copyOf(listeners)) {
            if (entry.body().test(event)) return true;
        }
        return false;
    }

    private record Entry<T>(byte priority, Predicate<T> body) implements EventListener {}
}
