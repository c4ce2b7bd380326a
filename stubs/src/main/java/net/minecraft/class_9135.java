// Stand-in for Minecraft's class_9135 (stream codecs for plain values): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class class_9135 {
    private class_9135() {
    }

    /** Turns a codec into one for a list of at most maxSize values: a var-int size, then each value. */
    public static <B extends class_2540, V> Function<class_9139<B, V>, class_9139<B, List<V>>> method_58000(int maxSize) {
        return codec -> class_9139.method_56437((buf, values) -> {
            if (values.size() > maxSize) throw new IllegalArgumentException("List too long: " + values.size() + " > " + maxSize);
            buf.method_10804(values.size());
            for (V value : values) codec.encode(buf, value);
        }, buf -> {
            int size = buf.method_10816();
            if (size > maxSize) throw new IllegalArgumentException("List too long: " + size + " > " + maxSize);
            List<V> values = new ArrayList<>();
            for (int i = 0; i < size; i++) values.add(codec.decode(buf));
            return values;
        });
    }
}
