// Stand-in for Minecraft's class_2338 (a block position): only the members this mod calls.
package net.minecraft;

public class class_2338 extends class_2382 {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private int x;
    private int y;
    private int z;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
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

    /** The position one step in the direction. */
    public class_2338 method_10093(class_2350 direction) {
        return method_10079(direction, 1);
    }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return new class_2338(x + direction.method_10148() * distance, y + direction.method_10164() * distance, z + direction.method_10165() * distance);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10086(int distance) {
        return new class_2338(x, y + distance, z);
    }

    public class_2338 method_10087(int distance) {
        return new class_2338(x, y - distance, z);
    }

    /** A position that does not change: this one, or a copy of a mutable one. */
    public class_2338 method_10062() {
        return this instanceof class_2339 ? new class_2338(x, y, z) : this;
    }

    /** A mutable copy. */
    public class_2339 method_25503() {
        return new class_2339(x, y, z);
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

    /** A position that can be moved. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2339 method_10103(int x, int y, int z) {
            ((class_2338) this).x = x;
            ((class_2338) this).y = y;
            ((class_2338) this).z = z;
            return this;
        }

        public class_2339 method_10101(class_2338 pos) {
            return method_10103(pos.method_10263(), pos.method_10264(), pos.method_10260());
        }

        public class_2339 method_10098(class_2350 direction) {
            return method_10103(method_10263() + direction.method_10148(), method_10264() + direction.method_10164(), method_10260() + direction.method_10165());
        }

        /** Sets this to the position moved one step in the direction. */
        public class_2339 method_25505(class_2338 pos, class_2350 direction) {
            return method_10101(pos).method_10098(direction);
        }

        /** Sets this to the position moved by the offsets. */
        public class_2339 method_25504(class_2338 pos, int dx, int dy, int dz) {
            return method_10103(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz);
        }
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The positions of every block the box meets. */
    public static java.util.stream.Stream<class_2338> method_29715(class_238 box) {
        int x1 = (int) Math.floor(box.field_1323), y1 = (int) Math.floor(box.field_1322), z1 = (int) Math.floor(box.field_1321);
        int x2 = (int) Math.floor(box.field_1320), y2 = (int) Math.floor(box.field_1325), z2 = (int) Math.floor(box.field_1324);
        java.util.List<class_2338> positions = new java.util.ArrayList<>();
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) positions.add(new class_2338(x, y, z));
        return positions.stream();
    }

    /** The squared distance to the other position. */
    public double method_10262(class_2338 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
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

    /** The block position that contains the point. */
    public static class_2338 method_49638(class_243 point) {
        return new class_2338((int) Math.floor(point.field_1352), (int) Math.floor(point.field_1351), (int) Math.floor(point.field_1350));
    }

    /** The stream codec of a position: its packed long. */
    public static final class_9139<io.netty.buffer.ByteBuf, class_2338> field_48404 = class_9139.method_56437(
            (buf, pos) -> buf.writeLong(pos.method_10063()), buf -> method_10092(buf.readLong()));

    /** This position at another height. */
    public class_2338 method_33096(int y) {
        return new class_2338(method_10263(), y, method_10260());
    }

    /** This position moved by the other. */
    public class_2338 method_10081(class_2338 other) {
        return method_10069(other.method_10263(), other.method_10264(), other.method_10260());
    }

    /** This position less the other. */
    public class_2338 method_10059(class_2338 other) {
        return method_10069(-other.method_10263(), -other.method_10264(), -other.method_10260());
    }

    /** The position 0, 0, 0. */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    /** The coordinates packed into one long, as method_10063 packs a position. */
    public static long method_10064(int x, int y, int z) {
        return new class_2338(x, y, z).method_10063();
    }
}
