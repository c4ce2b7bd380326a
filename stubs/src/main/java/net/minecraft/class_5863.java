// Stand-in for Minecraft's class_5863 (a float drawn by a rule, e.g. uniform between two bounds): only the
// members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Map;

public abstract class class_5863 {
    /** Draws a value. */
    public abstract float method_33920(class_5819 random);

    /** A value drawn uniformly from min (inclusive) to max (exclusive). */
    public static class_5863 uniform(float min, float max) {
        return new class_5863() {
            @Override
            public float method_33920(class_5819 random) {
                return min == max ? min : min + random.method_43057() * (max - min);
            }
        };
    }

    /** A codec of providers whose values lie within min and max; data is a number (constant) or {min_inclusive, max_exclusive}. */
    public static Codec<class_5863> method_33916(float min, float max) {
        return Codec.of(value -> value, data -> {
            float low;
            float high;
            if (data instanceof Number number) {
                low = high = number.floatValue();
            } else {
                Map<?, ?> map = (Map<?, ?>) data;
                low = ((Number) map.get("min_inclusive")).floatValue();
                high = ((Number) map.get("max_exclusive")).floatValue();
            }
            if (low < min || high > max) throw new IllegalArgumentException("Value provider out of range [" + min + ":" + max + "]");
            return uniform(low, high);
        });
    }
}
