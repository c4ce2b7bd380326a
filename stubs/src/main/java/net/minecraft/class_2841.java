// Stand-in for Minecraft's class_2841 (a section's values, one per block or per 4x4x4 biome cell,
// kept with a palette): only the members this mod calls. Values are kept one per cell; the codec reads
// and writes the game's form: a palette list and a long array of palette indices, packed as class_3508
// packs them, left out when the palette holds one value.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class class_2841<T> {
    private final class_2359<T> ids;
    private final class_6563 strategy;
    private final Object[] values;

    public class_2841(class_2359<T> ids, T value, class_6563 strategy) {
        this.ids = ids;
        this.strategy = strategy;
        this.values = new Object[strategy.size()];
        Arrays.fill(values, value);
    }

    /** The codec of containers whose values the codec reads; cells not in the data read as the default. */
    public static <T> Codec<class_2841<T>> method_44343(class_2359<T> ids, Codec<T> codec, class_6563 strategy, T defaultValue) {
        return Codec.of(container -> {
            List<T> palette = new ArrayList<>();
            Map<T, Integer> indices = new LinkedHashMap<>();
            int[] data = new int[container.values.length];
            for (int index = 0; index < data.length; index++) {
                data[index] = indices.computeIfAbsent(container.get(index), value -> {
                    palette.add(value);
                    return palette.size() - 1;
                });
            }
            Map<String, Object> out = new LinkedHashMap<>();
            List<Object> encoded = new ArrayList<>();
            palette.forEach(value -> encoded.add(codec.encode(value)));
            out.put("palette", encoded);
            if (palette.size() > 1) out.put("data", new class_3508(strategy.bits(palette.size()), data.length, data).method_15212());
            return out;
        }, input -> {
            List<?> encoded = (List<?>) ((Map<?, ?>) input).get("palette");
            if (encoded == null || encoded.isEmpty()) throw new IllegalArgumentException("No palette");
            List<T> palette = new ArrayList<>();
            encoded.forEach(entry -> palette.add(codec.decode(entry)));
            class_2841<T> container = new class_2841<>(ids, palette.getFirst(), strategy);
            if (palette.size() == 1) return container;
            long[] data = (long[]) ((Map<?, ?>) input).get("data");
            int bits = strategy.bits(palette.size());
            int perLong = 64 / bits;
            if (data == null || data.length < (container.values.length + perLong - 1) / perLong) throw new IllegalArgumentException("Missing palette data");
            long mask = (1L << bits) - 1L;
            for (int index = 0; index < container.values.length; index++) {
                int paletteIndex = (int) (data[index / perLong] >>> (index % perLong * bits) & mask);
                container.values[index] = paletteIndex < palette.size() ? palette.get(paletteIndex) : defaultValue;
            }
            return container;
        });
    }

    @SuppressWarnings("unchecked")
    private T get(int index) {
        return (T) values[index];
    }

    /** The value at the cell. */
    public T method_12321(int x, int y, int z) {
        return get(strategy.index(x, y, z));
    }

    /** A copy. */
    public class_2841<T> method_44350() {
        class_2841<T> copy = new class_2841<>(ids, get(0), strategy);
        System.arraycopy(values, 0, copy.values, 0, values.length);
        return copy;
    }

    /** Writes every cell's id. */
    public void method_12325(class_2540 buffer) {
        for (int index = 0; index < values.length; index++) buffer.method_10804(ids.method_10206(get(index)));
    }

    /** Reads every cell's id, as method_12325 wrote them. */
    public void method_12326(class_2540 buffer) {
        for (int index = 0; index < values.length; index++) values[index] = ids.method_10200(buffer.method_10816());
    }

    /** Whether any cell's value passes the test. */
    public boolean method_19526(Predicate<T> test) {
        for (int index = 0; index < values.length; index++) if (test.test(get(index))) return true;
        return false;
    }

    /** The bytes method_12325 writes. */
    public int method_12327() {
        int bytes = 0;
        for (int index = 0; index < values.length; index++) {
            int id = ids.method_10206(get(index));
            bytes += id < 0 || id >= 1 << 28 ? 5 : id >= 1 << 21 ? 4 : id >= 1 << 14 ? 3 : id >= 1 << 7 ? 2 : 1;
        }
        return bytes;
    }

    /** How many cells a container has along each edge, and the fewest bits a packed index takes. */
    public enum class_6563 {
        /** Block states: 16 cells an edge. */
        field_34569(4, 4),
        /** Biomes: 4 cells an edge. */
        field_34570(2, 1);

        private final int edgeBits;
        private final int minimumBits;

        class_6563(int edgeBits, int minimumBits) {
            this.edgeBits = edgeBits;
            this.minimumBits = minimumBits;
        }

        int size() {
            return 1 << edgeBits * 3;
        }

        int index(int x, int y, int z) {
            return (y << edgeBits | z) << edgeBits | x;
        }

        int bits(int paletteSize) {
            return Math.max(minimumBits, class_3532.method_15342(paletteSize));
        }
    }
}
