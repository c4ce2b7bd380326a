// Stand-in for Minecraft's class_5253 (colour helpers): only the members this mod calls.
package net.minecraft;

public final class class_5253 {
    private class_5253() {
    }

    /** ARGB colours. */
    public static final class class_5254 {
        private class_5254() {
        }

        /** Packs alpha, red, green and blue (0..255 each) into one int. */
        public static int method_27764(int alpha, int red, int green, int blue) {
            return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        }

        /** The colour made fully opaque. */
        public static int method_57174(int color) {
            return color | 0xFF000000;
        }
    }
}
