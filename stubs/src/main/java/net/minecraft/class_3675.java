// Stand-in for Minecraft's class_3675 (input constants): only the members this mod calls.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** The key that is bound to nothing. */
    public static final class_306 field_16237 = new class_306(-1);

    /** A kind of input. */
    public enum class_307 {
        field_1668,
        field_1671,
        field_1672;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** One key. */
    public static final class class_306 {
        private final int value;
        private final class_307 type;

        public class_306(int value) {
            this(class_307.field_1668, value);
        }

        public class_306(class_307 type, int value) {
            this.type = type;
            this.value = value;
        }

        public int method_1444() {
            return value;
        }

        /** The kind of input. */
        public class_307 method_1442() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 key && key.value == value && key.type == type;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }
    }

    private static final java.util.Set<Integer> held = new java.util.HashSet<>();

    /** Whether a key is held down in the window. */
    public static boolean method_15987(long window, int key) {
        return held.contains(key);
    }

    /** Holds a key down or lets it go (the host's part). */
    public static void setHeld(int key, boolean down) {
        if (down) held.add(key);
        else held.remove(key);
    }

    /** The key for a key code (the scan code is used only for unknown keys). */
    public static class_306 method_15985(int keyCode, int scanCode) {
        return keyCode == -1 ? new class_306(class_307.field_1671, scanCode) : new class_306(class_307.field_1668, keyCode);
    }
}
