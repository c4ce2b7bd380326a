// Stand-in for Minecraft's class_8662 (a button showing an icon, its text optionally hidden): only the
// members this mod calls.
package net.minecraft;

public class class_8662 extends class_4185 {
    private final class_2960 texture;

    protected class_8662(int width, int height, class_2561 message, class_2960 texture, class_4241 onPress) {
        super(0, 0, width, height, message, onPress);
        this.texture = texture;
    }

    /** A builder for an icon button with this label and action. */
    public static class_8663 method_52723(class_2561 message, class_4241 onPress, boolean hideText) {
        return new class_8663(message, onPress);
    }

    public class_2960 texture() {
        return texture;
    }

    /** An icon button builder. */
    public static class class_8663 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int width = 150;
        private class_2960 texture;

        class_8663(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Sets the width; icon buttons are square at 20 high. */
        public class_8663 method_52725(int width) {
            this.width = width;
            return this;
        }

        /** Sets the icon texture and its size. */
        public class_8663 method_52727(class_2960 texture, int textureWidth, int textureHeight) {
            this.texture = texture;
            return this;
        }

        /** Builds the button. */
        @SuppressWarnings("unchecked")
        public <T extends class_8662> T method_52724() {
            return (T) new class_8662(width, 20, message, texture, onPress);
        }
    }
}
