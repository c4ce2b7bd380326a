// Stand-in for Minecraft's class_9323 (a map of data components): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_9323 {
    private final Map<class_9331<?>, Object> values;

    private class_9323(Map<class_9331<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57829(class_9331<? extends T> type) {
        return (T) values.get(type);
    }

    /** Builds a component map. */
    public static final class class_9324 {
        private final Map<class_9331<?>, Object> values = new HashMap<>();

        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            values.put(type, value);
            return this;
        }

        public class_9323 method_57838() {
            return new class_9323(new HashMap<>(values));
        }
    }
}
