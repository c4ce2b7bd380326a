// Stand-in for Minecraft's class_3532 (math helpers): only the members this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Clamps value to min..max; a value under min gives min. */
    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
