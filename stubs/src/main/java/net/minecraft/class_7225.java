// Stand-in for Minecraft's class_7225 (lookups of registry entries): only the members this mod calls.
package net.minecraft;

public interface class_7225<T> {
    /** The lookups of all registries. */
    interface class_7874 {
        /** The lookup of one registry: the stand-in keeps the entries in the built-in registries, so it holds nothing. */
        default <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> key) {
            return new class_7226<>() {
            };
        }

        /** A data format that can look up entries of these registries. */
        default <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> ops) {
            return new class_6903<>(ops);
        }
    }

    /** The lookup of one registry's entries. */
    interface class_7226<T> extends class_7225<T> {
    }
}
