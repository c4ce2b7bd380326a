// Stand-in for Minecraft's class_3233 (the region of a world a chunk generation step may change): only the
// members this mod calls. It reads and writes the server world it belongs to.
package net.minecraft;

public class class_3233 implements class_5281 {
    private final class_3218 level;
    private final class_2791 center;

    public class_3233(class_3218 level, class_9762<class_9761> cache, class_9770 step, class_2791 center) {
        this.level = level;
        this.center = center;
    }

    @Override
    public class_3218 method_8410() {
        return level;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return level.method_8320(pos);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return level.method_8652(pos, state, flags);
    }

    @Override
    public class_5819 method_8409() {
        return level.method_8409();
    }

    @Override
    public class_6755<class_2248> method_8397() {
        return level.method_8397();
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        level.method_39279(pos, block, delay);
    }

    @Override
    public void method_39281(class_2338 pos, class_3611 fluid, int delay) {
        level.method_39281(pos, fluid, delay);
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return level.method_23753(pos);
    }

    /** The chunk at chunk coordinates x, z: the region's own centre chunk, none else. */
    @Override
    public class_2791 method_8402(int x, int z, class_2806 status, boolean require) {
        return center.method_12004().field_9181 == x && center.method_12004().field_9180 == z ? center : null;
    }
}
