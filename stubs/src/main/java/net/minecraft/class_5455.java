// Stand-in for Minecraft's class_5455 (the registries a world has): only the members this mod calls.
package net.minecraft;

public class class_5455 implements class_7225.class_7874 {
    private final java.util.Map<class_5321<?>, class_2378<?>> registries = new java.util.HashMap<>();

    /** Adds a registry under its key. */
    public void add(class_5321<?> key, class_2378<?> registry) {
        registries.put(key, registry);
    }

    /** The registry under the key, if the world has one. */
    @SuppressWarnings("unchecked")
    public <T> java.util.Optional<class_2378<T>> method_33310(class_5321<? extends class_2378<? extends T>> key) {
        return java.util.Optional.ofNullable((class_2378<T>) registries.get(key));
    }

    /** No registries. */
    public static final class_5455 field_40585 = new class_5455();

    /** The registry under the key; throws if the world has none. */
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        return this.<T>method_33310(key).orElseThrow();
    }
}
