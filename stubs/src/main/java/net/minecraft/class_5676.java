// Stand-in for Minecraft's class_5676 (a button cycling through values): only the members this mod
// calls. A click moves to the next value and tells the callback.
package net.minecraft;

import java.util.List;

public class class_5676<T> extends class_339 {
    private final List<T> values;
    private int index;
    private final class_5679<T> callback;

    private class_5676(int x, int y, int width, int height, class_2561 message, List<T> values, T value, class_5679<T> callback) {
        super(x, y, width, height, message);
        this.values = values;
        this.index = values.indexOf(value);
        this.callback = callback;
    }

    /** A builder for an on/off button starting at this value. */
    public static class_5677<Boolean> method_32613(boolean initial) {
        return new class_5677<>(List.of(true, false), initial);
    }

    @Override
    protected void method_25348(double mouseX, double mouseY) {
        index = (index + 1) % values.size();
        callback.onValueChange(this, values.get(index));
    }

    /** What happens when the value changes. */
    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    /** A cycling button builder. */
    public static class class_5677<T> {
        private final List<T> values;
        private final T initial;

        class_5677(List<T> values, T initial) {
            this.values = values;
            this.initial = initial;
        }

        /** Builds the button at this place with this label and callback. */
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 message, class_5679<T> callback) {
            return new class_5676<>(x, y, width, height, message, values, initial, callback);
        }
    }
}
