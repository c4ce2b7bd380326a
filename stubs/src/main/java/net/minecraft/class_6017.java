// Stand-in for Minecraft's class_6017 (an int provider): only the members this mod calls.
package net.minecraft;

public interface class_6017 {
    int method_35008(class_5819 random);

    /** The smallest value it can draw. */
    int method_35009();

    /** The largest value it can draw. */
    int method_35011();

    /** A codec of providers whose values lie within min and max; data is a number (constant) or {min_inclusive, max_inclusive}. */
    static com.mojang.serialization.Codec<class_6017> method_35004(int min, int max) {
        return com.mojang.serialization.Codec.of(value -> value, data -> {
            int low;
            int high;
            if (data instanceof Number number) {
                low = high = number.intValue();
            } else {
                java.util.Map<?, ?> map = (java.util.Map<?, ?>) data;
                low = ((Number) map.get("min_inclusive")).intValue();
                high = ((Number) map.get("max_inclusive")).intValue();
            }
            if (low < min || high > max) throw new IllegalArgumentException("Value provider out of range [" + min + ":" + max + "]");
            return class_6019.method_35017(low, high);
        });
    }
}
