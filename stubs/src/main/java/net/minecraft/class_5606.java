// Stand-in for Minecraft's class_5606 (builds the cubes of a model part): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    final List<class_630.class_628> cubes = new ArrayList<>();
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
        cubes.add(new class_630.class_628(x - g, y - g, z - g, width + 2 * g, height + 2 * g, depth + 2 * g));
        return this;
    }
}
