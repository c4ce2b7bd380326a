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
}
