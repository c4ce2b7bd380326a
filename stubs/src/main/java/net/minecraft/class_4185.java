// Stand-in for Minecraft's class_4185 (a button): only the members this mod calls.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** A builder for a button with this label and action. */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    protected void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    /** What a button does when pressed. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** A button builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Sets position and size. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        private class_7919 tooltip;

        /** Sets the tooltip. */
        public class_7840 method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** Builds the button. */
        public class_4185 method_46431() {
            class_4185 button = new class_4185(x, y, width, height, message, onPress);
            if (tooltip != null) button.method_47400(tooltip);
            return button;
        }
    }

    // Added for the cosmetic buttons.
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        this(x, y, width, height, message, onPress);
    }

    /** The narration that reads the label as it is. */
    public static final class_7841 field_40754 = defaultMessage -> defaultMessage.get();

    /** Builds what a screen reader says for the button. */
    public interface class_7841 {
        class_5250 createNarrationMessage(java.util.function.Supplier<class_5250> defaultMessage);
    }

    /** Runs the button's action. */
    public void method_25306() {
        onPress.onPress(this);
    }
}
