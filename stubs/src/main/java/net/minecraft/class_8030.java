// Stand-in for Minecraft's class_8030 (a screen rectangle): only the members this mod calls.
package net.minecraft;

public final class class_8030 {
    private static final class_8030 EMPTY = new class_8030(0, 0, 0, 0);
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public class_8030(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public static class_8030 method_48248() {
        return EMPTY;
    }

    public int comp_1196() {
        return width;
    }

    public int comp_1197() {
        return height;
    }

    public int method_49620() {
        return left;
    }

    public int method_49619() {
        return top + height;
    }

    /** The overlap of the two rectangles, or null when they do not overlap. */
    public class_8030 method_49701(class_8030 other) {
        int l = Math.max(left, other.left);
        int t = Math.max(top, other.top);
        int r = Math.min(left + width, other.left + other.width);
        int b = Math.min(top + height, other.top + other.height);
        return r <= l || b <= t ? null : new class_8030(l, t, r - l, b - t);
    }

    public boolean method_58137(int x, int y) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
