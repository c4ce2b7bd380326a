// Stand-in for Minecraft's class_5606 (builds the cubes of a model part): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    /** A cube: its texture offset and its corners, grown by the dilation. */
    public record Cube(int u, int v, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }

    final List<Object> cubes = new ArrayList<>();
    private int u;
    private int v;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    /** Sets the texture offset of the cubes that follow. */
    public class_5606 method_32101(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /** Adds a cube at an offset with a size, grown by the dilation on each side. */
    public class_5606 method_32098(float x, float y, float z, float width, float height, float depth, class_5605 dilation) {
        float g = dilation.grow();
        cubes.add(new Cube(u, v, x - g, y - g, z - g, x + width + g, y + height + g, z + depth + g));
        return this;
    }
}
