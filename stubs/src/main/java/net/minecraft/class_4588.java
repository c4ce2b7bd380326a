// Stand-in for Minecraft's class_4588 (a vertex consumer): only the members this mod calls. The
// host's consumer records the boxes drawn into it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public interface class_4588 {
    /** A consumer that records boxes as {minX, minY, minZ, maxX, maxY, maxZ} (the host's part). */
    final class Boxes implements class_4588 {
        public final List<double[]> boxes = new ArrayList<>();
    }


    /** Adds a vertex at a position transformed by the matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** Sets the vertex colour (ARGB). */
    default class_4588 method_39415(int argb) {
        return this;
    }

    /** Adds a vertex at a position. */
    default class_4588 method_22912(float x, float y, float z) {
        return this;
    }

    /** Sets the vertex colour from 0..255 channels. */
    default class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    /** Sets the texture coordinates. */
    default class_4588 method_22913(float u, float v) {
        return this;
    }

    /** Sets the overlay coordinates. */
    default class_4588 method_60796(int u, int v) {
        return this;
    }

    /** Sets the light coordinates. */
    default class_4588 method_22921(int u, int v) {
        return this;
    }

    /** Sets the normal. */
    default class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    /** Sets the normal, turned by the entry's normal matrix. */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return this;
    }

    /** Sets the vertex colour from 0..1 channels. */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this;
    }

    /** Sets the packed overlay coordinates. */
    default class_4588 method_22922(int overlay) {
        return this;
    }

    /** Sets the packed light coordinates. */
    default class_4588 method_60803(int light) {
        return this;
    }

    // Added for the Pokemon batcher (render.pokemon): a whole vertex at once.
    /** Adds a vertex with its colour, texture, overlay, light and normal. */
    default void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
                              float normalX, float normalY, float normalZ) {
        method_22912(x, y, z).method_39415(color).method_22913(u, v).method_22922(overlay).method_60803(light)
            .method_22914(normalX, normalY, normalZ);
    }

    // Added for the Ultra portal terrain: a baked quad at once.
    /** Adds the quad's four vertices, placed by the pose, with the colour, light and overlay. */
    default void method_22919(class_4587.class_4665 entry, class_777 quad, float red, float green, float blue, float alpha,
                              int light, int overlay) {
        int[] data = quad.method_3357();
        int stride = data.length / 4;
        for (int i = 0; i < 4; i++) {
            int at = i * stride;
            org.joml.Vector3f pos = entry.method_23761().transformPosition(Float.intBitsToFloat(data[at]),
                Float.intBitsToFloat(data[at + 1]), Float.intBitsToFloat(data[at + 2]), new org.joml.Vector3f());
            method_22912(pos.x, pos.y, pos.z).method_22915(red, green, blue, alpha)
                .method_22913(Float.intBitsToFloat(data[at + 4]), Float.intBitsToFloat(data[at + 5]))
                .method_22922(overlay).method_60803(light);
        }
    }
}
