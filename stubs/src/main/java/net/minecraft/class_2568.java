// Stand-in for Minecraft's class_2568 (a text's hover event): only the members this mod calls. It
// holds one action and its value.
package net.minecraft;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** The value when the event is of this action, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> action) {
        return this.action == action ? (T) value : null;
    }

    /** A hover action. */
    public static final class class_5247<T> {
        /** Shows a text. */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
