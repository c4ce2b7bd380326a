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
        field_1672
    }

    /** One key. */
    public static final class class_306 {
        private final int value;

        public class_306(int value) {
            this.value = value;
        }

        public int method_1444() {
            return value;
        }
    }
}
