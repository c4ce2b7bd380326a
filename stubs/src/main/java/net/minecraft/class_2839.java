// Stand-in for Minecraft's class_2839 (a chunk still being generated): only the members this mod calls.
package net.minecraft;

public class class_2839 extends class_2791 {
    private class_2806 status;

    /** A generating chunk of the world at the step. */
    public class_2839(class_1937 level, int x, int z, class_2806 status) {
        super(level, x, z);
        this.status = status;
    }

    @Override
    public class_2806 method_12009() {
        return status;
    }
}
