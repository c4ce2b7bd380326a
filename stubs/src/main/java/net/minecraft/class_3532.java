// Stand-in for Minecraft's class_3532 (math helpers): only the members this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Clamps value to min..max; a value under min gives min. */
    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }


    /** An RGB colour (0xRRGGBB) from hue, saturation and value, each in 0..1. */
    public static int method_15369(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0f) % 6;
        float f = hue * 6.0f - (int) (hue * 6.0f);
        float p = value * (1.0f - saturation);
        float q = value * (1.0f - f * saturation);
        float t = value * (1.0f - (1.0f - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return (Math.round(r * 255) & 0xFF) << 16 | (Math.round(g * 255) & 0xFF) << 8 | (Math.round(b * 255) & 0xFF);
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


    /** Linear interpolation of doubles. */
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** An angle in degrees wrapped to -180..180. */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) wrapped -= 360.0f;
        if (wrapped < -180.0f) wrapped += 360.0f;
        return wrapped;
    }

    /** Interpolates between two angles in degrees the short way round. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }

    /** The largest int not above the value. */
    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    /** Sine. */
    public static float method_15374(float radians) {
        return (float) Math.sin(radians);
    }

    /** The value clamped to min and max. */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Square root. */
    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    /** A whole number from min to max, both inclusive. */
    public static int method_32751(class_5819 random, int min, int max) {
        return random.method_43048(max - min + 1) + min;
    }

    /** A float from min (inclusive) to max (exclusive). */
    public static float method_32750(class_5819 random, float min, float max) {
        return random.method_43057() * (max - min) + min;
    }

    /** The value mapped from fromMin..fromMax onto toMin..toMax, clamped to the ends. */
    public static double method_32854(double value, double fromMin, double fromMax, double toMin, double toMax) {
        double delta = Math.max(0.0, Math.min(1.0, (value - fromMin) / (fromMax - fromMin)));
        return toMin + delta * (toMax - toMin);
    }

    /** The value mapped from fromMin..fromMax onto toMin..toMax, clamped to the ends. */
    public static float method_37958(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return (float) method_32854(value, fromMin, fromMax, toMin, toMax);
    }

    /** The smallest int not below the value. */
    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }

    /** The base-2 logarithm of the smallest power of two not below the value. */
    public static int method_15342(int value) {
        return value <= 1 ? 0 : 32 - Integer.numberOfLeadingZeros(value - 1);
    }

    // Added for the radar portraits.
    /** The largest int not above the value. */
    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }

    /** A hash of the block coordinates. */
    public static long method_15371(int x, int y, int z) {
        long hash = x * 73856093L ^ y * 19349663L ^ z * 83492791L;
        return hash * 0x5DEECE66DL + 11L;
    }
}
