// Stand-in for Minecraft's class_338 (the chat HUD): only the members this mod calls.
package net.minecraft;

public class class_338 {
    private int width = 320;

    /** The chat's width in GUI pixels (the game's default option is 320). */
    public int method_1811() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Lays the chat lines out again (after a width change): nothing is cached here. */
    public void method_1817() {
    }

    private final java.util.Map<Long, class_7591> tagsAt = new java.util.HashMap<>();
    private final java.util.Map<Long, class_2583> stylesAt = new java.util.HashMap<>();

    /** The message tag drawn at this screen position, if any. */
    public class_7591 method_44723(double x, double y) {
        return tagsAt.get(key(x, y));
    }

    /** The text style under this screen position, if any. */
    public class_2583 method_1816(double x, double y) {
        return stylesAt.get(key(x, y));
    }

    /** Places a message tag or a style at a screen position (the host's chat lines). */
    public void putAt(int x, int y, class_7591 tag, class_2583 style) {
        if (tag != null) tagsAt.put(key(x, y), tag);
        if (style != null) stylesAt.put(key(x, y), style);
    }

    private static long key(double x, double y) {
        return (((long) (int) x) << 32) | ((int) y & 0xFFFFFFFFL);
    }
}
