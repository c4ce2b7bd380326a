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
        this(width, height, false);
    }

    /** Reads a PNG. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        class_1011 read = new class_1011(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, read.width, read.height, read.pixels, 0, read.width);
        return read;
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

    private final int[] pixels;
    private class_1012 format = class_1012.field_4997;

    /** A blank image of this size (the flag: whether the memory is cleared). */
    public class_1011(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** A blank image in this format. */
    public class_1011(class_1012 format, int width, int height, boolean clear) {
        this(width, height, clear);
        this.format = format;
    }

    /** Sets the colour of one pixel. */
    public void method_4305(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    /** The colour of one pixel. */
    public int method_4315(int x, int y) {
        return pixels[y * width + x];
    }

    /** A copy of all pixels, row by row. */
    public int[] method_48463() {
        return pixels.clone();
    }

    /** The pixel format. */
    public class_1012 method_4318() {
        return format;
    }

    /** A pixel format (field_4997: RGBA). */
    public enum class_1012 {
        field_4997
    }

    // Added for the map portrait cache.
    /** Reads the bound texture's pixels into the image: GL does nothing here, so the image stays as it is. */
    public void method_4327(int level, boolean removeAlpha) {
    }

    /** Flips the rows upside down. */
    public void method_4319() {
        for (int y = 0; y < height / 2; y++) {
            int[] row = new int[width];
            System.arraycopy(pixels, y * width, row, 0, width);
            System.arraycopy(pixels, (height - 1 - y) * width, pixels, y * width, width);
            System.arraycopy(row, 0, pixels, (height - 1 - y) * width, width);
        }
    }

    /** Writes the image as a PNG. */
    public void method_4325(java.io.File file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(image, "png", file);
    }
}
