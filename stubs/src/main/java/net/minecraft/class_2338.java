// Stand-in for Minecraft's class_2338 (a block position): only the members this mod calls.
package net.minecraft;

public class class_2338 {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    public class_2338 method_10074() {
        return new class_2338(x, y - 1, z);
    }

    /** Packs x (26 bits), z (26 bits) and y (12 bits) into one long. */
    public long method_10063() {
        long mask = (1L << XZ_BITS) - 1;
        return ((x & mask) << (XZ_BITS + Y_BITS)) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << 64 - XZ_BITS - Y_BITS - XZ_BITS >> 64 - XZ_BITS);
        int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
        int z = (int) (packed << 64 - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        return new class_2338(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** The block to the north (-z). */
    public class_2338 method_10095() {
        return new class_2338(x, y, z - 1);
    }

    /** The block to the south (+z). */
    public class_2338 method_10072() {
        return new class_2338(x, y, z + 1);
    }

    /** The block to the east (+x). */
    public class_2338 method_10078() {
        return new class_2338(x + 1, y, z);
    }

    /** The block to the west (-x). */
    public class_2338 method_10067() {
        return new class_2338(x - 1, y, z);
    }

    /** The block some distance below. */
    public class_2338 method_10087(int distance) {
        return new class_2338(x, y - distance, z);
    }
}
