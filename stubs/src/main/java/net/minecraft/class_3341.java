// Stand-in for Minecraft's class_3341 (a box of block positions, both corners inclusive): only the members this
// mod calls.
package net.minecraft;

public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public int method_35415() {
        return minX;
    }

    public int method_35416() {
        return minY;
    }

    public int method_35417() {
        return minZ;
    }

    public int method_35418() {
        return maxX;
    }

    public int method_35419() {
        return maxY;
    }

    public int method_35420() {
        return maxZ;
    }

    /** Whether the box meets the columns from minX, minZ to maxX, maxZ. */
    public boolean method_14669(int minX, int minZ, int maxX, int maxZ) {
        return method_35418() >= minX && method_35415() <= maxX && method_35420() >= minZ && method_35417() <= maxZ;
    }

    /** Whether the boxes meet. */
    public boolean method_14657(class_3341 other) {
        return method_35418() >= other.method_35415() && method_35415() <= other.method_35418()
                && method_35420() >= other.method_35417() && method_35417() <= other.method_35420()
                && method_35419() >= other.method_35416() && method_35416() <= other.method_35419();
    }

    /** Whether the box holds the position. */
    public boolean method_14662(class_2338 pos) {
        return pos.method_10263() >= method_35415() && pos.method_10263() <= method_35418()
                && pos.method_10264() >= method_35416() && pos.method_10264() <= method_35419()
                && pos.method_10260() >= method_35417() && pos.method_10260() <= method_35420();
    }

    /** The middle of the box. */
    public class_2338 method_22874() {
        return new class_2338((method_35415() + method_35418()) / 2, (method_35416() + method_35419()) / 2, (method_35417() + method_35420()) / 2);
    }
}
