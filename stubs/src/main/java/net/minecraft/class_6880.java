// Stand-in for Minecraft's class_6880 (a registry entry holding a value): only the members this mod
// calls.
package net.minecraft;

public interface class_6880<T> {
    /** The value. */
    T comp_349();

    /** Whether the entry is registered under the key: a direct entry has no key. */
    default boolean method_40225(class_5321<T> key) {
        return false;
    }

    /** An entry that holds the value directly. */
    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }


    /** An entry that holds this value. */
    static <T> class_6880<T> of(T value) {
        return () -> value;
    }

    /** A reference to a registered entry. */
    interface class_6883<T> extends class_6880<T> {
    }

    /** The key the entry is registered under, if any: a direct entry has none. */
    default java.util.Optional<class_5321<T>> method_40230() {
        return java.util.Optional.empty();
    }

    /** An entry registered under the key (the host's part). */
    static <T> class_6880<T> keyed(class_5321<T> key, T value) {
        return new class_6880<>() {
            public T comp_349() {
                return value;
            }

            public boolean method_40225(class_5321<T> other) {
                return key.equals(other);
            }

            public java.util.Optional<class_5321<T>> method_40230() {
                return java.util.Optional.of(key);
            }
        };
    }

    /** The entry's registered id as text, or "[unregistered]" for a direct entry. */
    default String method_55840() {
        return method_40230().map(key -> key.method_29177().toString()).orElse("[unregistered]");
    }
}
