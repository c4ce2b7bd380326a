// Stand-in for Minecraft's class_1011 (a native image): only the members this mod calls. PNGs are
// read with ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;

    private class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Reads a PNG. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        return new class_1011(image.getWidth(), image.getHeight());
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    @Override
    public void close() {
    }

    private int[] pixels;

    /** A blank image of the size. */
    public class_1011(int width, int height, boolean calloc) {
        this(width, height);
        this.pixels = new int[width * height];
    }

    /** Sets a pixel's packed colour. */
    public void method_4305(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    /** A pixel's packed colour. */
    public int method_4315(int x, int y) {
        return pixels[y * width + x];
    }
}
