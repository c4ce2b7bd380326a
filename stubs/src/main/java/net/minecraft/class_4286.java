// Stand-in for Minecraft's class_4286 (a checkbox): only the members this mod calls. A click
// toggles it and tells its listener.
package net.minecraft;

public class class_4286 extends class_339 {
    private boolean selected;
    private final class_8930 onValueChange;

    class_4286(int x, int y, class_2561 message, boolean selected, class_8930 onValueChange) {
        super(x, y, 20, 20, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    /** A builder for a checkbox with this label. */
    public static class_8931 method_54787(class_2561 message, class_327 font) {
        return new class_8931(message);
    }

    /** Whether it is ticked. */
    public boolean method_20372() {
        return selected;
    }

    @Override
    protected void method_25348(double mouseX, double mouseY) {
        selected = !selected;
        if (onValueChange != null) onValueChange.onValueChange(this, selected);
    }

    /** What happens when the checkbox is toggled. */
    public interface class_8930 {
        void onValueChange(class_4286 checkbox, boolean value);
    }

    /** A checkbox builder. */
    public static class class_8931 {
        private final class_2561 message;
        private int x;
        private int y;
        private boolean selected;
        private class_8930 onValueChange;

        class_8931(class_2561 message) {
            this.message = message;
        }

        public class_8931 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_8931 method_54794(boolean selected) {
            this.selected = selected;
            return this;
        }

        public class_8931 method_54791(class_8930 onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public class_4286 method_54788() {
            return new class_4286(x, y, message, selected, onValueChange);
        }
    }
}
