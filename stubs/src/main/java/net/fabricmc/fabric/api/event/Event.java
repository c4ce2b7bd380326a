// Stand-in for Fabric API's Event: keeps its listeners in registration order; the invoker calls them.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    public Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    public void register(T listener) {
        listeners.add(listener);
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    /** How many listeners are registered (read by the stand-in host's report). */
    public int listenerCount() {
        return listeners.size();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = listeners.toArray((T[]) Array.newInstance(type, 0));
        invoker = invokerFactory.apply(array);
    }

    /** Registers a listener in a phase: the stand-in keeps one order, that of registration. */
    public void register(net.minecraft.class_2960 phase, T listener) {
        register(listener);
    }
}
