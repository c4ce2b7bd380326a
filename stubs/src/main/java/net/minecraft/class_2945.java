// Stand-in for Minecraft's class_2945 (an entity's synced data): only the members this mod calls.
package net.minecraft;

public class class_2945 {
    private static final java.util.Map<Class<?>, Integer> NEXT_ID = new java.util.HashMap<>();
    private final java.util.Map<class_2940<?>, Object> values;

    private class_2945(java.util.Map<class_2940<?>, Object> values) {
        this.values = values;
    }

    /** Declares a synced value for the entity class, with the next free id of that class. */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> type, class_2941<T> handler) {
        int id = NEXT_ID.merge(type, 1, Integer::sum) - 1;
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Data not defined for the entity: " + data);
        return (T) values.get(data);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Data not defined for the entity: " + data);
        values.put(data, value);
    }

    /** Collects the entity's synced values with their starting values. */
    public static class class_9222 {
        private final java.util.Map<class_2940<?>, Object> values = new java.util.HashMap<>();

        public class_9222(class_1297 entity) {
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            values.put(data, value);
            return this;
        }

        public class_2945 method_56914() {
            return new class_2945(values);
        }
    }
}
