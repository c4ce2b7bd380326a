// Stand-in for Minecraft's class_3685 (reads a texture's raw pixels): only the members this mod calls.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class class_3685 {
    private class_3685() {
    }

    /** The texture's pixels, row by row, as ARGB. */
    public static int[] method_16049(class_3300 manager, class_2960 id) throws IOException {
        class_3298 resource = manager.method_14486(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        try (InputStream in = resource.method_14482()) {
            BufferedImage image = ImageIO.read(in);
            return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        }
    }
}
