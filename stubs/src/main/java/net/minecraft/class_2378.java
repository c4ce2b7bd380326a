// Stand-in for Minecraft's class_2378 (a registry): only the members this mod calls. It keeps its
// entries by id, both ways.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    /** Registers a value under an id and returns the value. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** The id a value is registered under, or null. */
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /** The value registered under an id, or null. */
    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    /** Whether an id is registered. */
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }
}
