// Stand-in for Minecraft's class_2821 (a generating-chunk view that wraps a chunk already done): only the
// members this mod calls.
package net.minecraft;

public class class_2821 extends class_2839 {
    public class_2821(class_1937 level, int x, int z) {
        super(level, x, z, class_2806.field_12803);
    }
}
