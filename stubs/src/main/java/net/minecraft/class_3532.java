// Stand-in for Minecraft's class_3532 (math helpers): only the members this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Clamps value to min..max; a value under min gives min. */
    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_15362(float radians) {
        return (float) Math.cos(radians);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** The RGB colour of the hue, saturation and brightness (each 0 to 1). */
    public static int method_15369(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }
}
