// Stand-in for Minecraft's class_5321 (a registry key, e.g. a dimension): only the members this mod
// calls.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }

    private class_2960 registry;

    /** The key of a value in the registry that the registry key names. */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        class_5321<T> key = new class_5321<>(value);
        key.registry = registry.method_29177();
        return key;
    }

    /** The key of a registry. */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 value) {
        return new class_5321<>(value);
    }

    /** The id of the registry the key belongs to, or null for a key made from its id alone. */
    public class_2960 method_41185() {
        return registry;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && other.value.equals(value) && java.util.Objects.equals(other.registry, registry);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /** The id of the keyed value. */
    public class_2960 method_29177() {
        return value;
    }

    /** Keys of the registry, written as their id. */
    public static <T> com.mojang.serialization.Codec<class_5321<T>> method_39154(class_5321<? extends class_2378<T>> registry) {
        return com.mojang.serialization.Codec.of(key -> key.method_29177().toString(),
                data -> method_29179(registry, class_2960.method_60654((String) data)));
    }
}
