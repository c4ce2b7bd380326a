// Stand-in for Minecraft's class_4588 (a vertex consumer): only the members this mod calls.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** Adds a vertex at a position transformed by the matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** Sets the vertex colour (ARGB). */
    default class_4588 method_39415(int argb) {
        return this;
    }
}
