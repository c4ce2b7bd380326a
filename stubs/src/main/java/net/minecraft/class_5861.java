// Stand-in for Minecraft's class_5861 (a normally distributed float clamped to bounds): only the members this
// mod calls.
package net.minecraft;

public final class class_5861 {
    /** A draw around the mean with the deviation, clamped to min and max. */
    public static float method_33903(class_5819 random, float mean, float deviation, float min, float max) {
        return class_3532.method_15363(mean + (float) random.method_43059() * deviation, min, max);
    }
}
