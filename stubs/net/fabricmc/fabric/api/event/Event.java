// Stand-in for Fabric API's Event (no registry serves Fabric): a listener list whose invoker calls every listener.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

/**
 * Unlike Fabric API's Event, this stub has no listener phases, and listeners run in registration
 * order.
 */
public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private T[] listeners;
    private T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.listeners = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(listeners);
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    public synchronized void register(T listener) {
        if (listener == null) throw new NullPointerException("Tried to register a null listener on " + type.getName());
        T[] next = (T[]) Array.newInstance(type, listeners.length + 1);
        System.arraycopy(listeners, 0, next, 0, listeners.length);
        next[listeners.length] = listener;
        listeners = next;
        invoker = invokerFactory.apply(next);
    }
}
