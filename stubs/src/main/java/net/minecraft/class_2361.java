// Stand-in for Minecraft's class_2361 (a list giving each value an id, such as every block state):
// only the members this mod calls. A value gets the next id when it is first listed; the game lists
// each block state as its block registers.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_2361<T> implements class_2359<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    @Override
    public synchronized int method_10206(T value) {
        return ids.computeIfAbsent(value, listed -> {
            values.add(listed);
            return values.size() - 1;
        });
    }

    @Override
    public synchronized T method_10200(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }
}
