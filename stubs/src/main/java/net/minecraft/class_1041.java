// Stand-in for Minecraft's class_1041 (the game window): only the members this mod calls. The GUI
// is drawn at a scale of one, so the scaled size is the window size.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Scaled width. */
    public int method_4486() {
        return width;
    }

    /** Scaled height. */
    public int method_4502() {
        return height;
    }


    /** Framebuffer width. */
    public int method_4480() {
        return width;
    }

    /** Framebuffer height. */
    public int method_4507() {
        return height;
    }

    /** The native window handle: the stand-in has no native window. */
    public long method_4490() {
        return 0L;
    }

    /** The GUI scale factor. */
    public double method_4495() {
        return 1.0;
    }

    /** Width in real pixels. */
    public int method_4489() {
        return width;
    }

    /** Height in real pixels. */
    public int method_4506() {
        return height;
    }
}
