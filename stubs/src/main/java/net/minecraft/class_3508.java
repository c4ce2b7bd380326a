// Stand-in for Minecraft's class_3508 (integers packed into longs, a fixed number of bits each, none
// spanning two longs): only the members this mod calls.
package net.minecraft;

public class class_3508 {
    private final long[] data;

    public class_3508(int bits, int size, int[] values) {
        int perLong = 64 / bits;
        data = new long[(size + perLong - 1) / perLong];
        long mask = (1L << bits) - 1L;
        for (int index = 0; index < size; index++) {
            data[index / perLong] |= (values[index] & mask) << (index % perLong * bits);
        }
    }

    /** The packed longs. */
    public long[] method_15212() {
        return data;
    }
}
