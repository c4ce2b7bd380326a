// Stand-in for Minecraft's class_1113 (a sound instance): only the members this mod calls.
package net.minecraft;

public interface class_1113 {
    /** A new random for a sound's variations. */
    static class_5819 method_43221() {
        return class_5819.method_43049(System.nanoTime());
    }

    /** How a sound fades with distance. */
    enum class_1114 {
        /** It doesn't. */
        field_5478
    }

    /** Whether the sound may start. */
    default boolean method_4785() {
        return true;
    }
}
