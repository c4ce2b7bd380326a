// Stand-in for Minecraft's class_284 (a shader uniform): only the members this mod calls. Values set
// are kept; uploads do nothing.
package net.minecraft;

public class class_284 {
    private final String name;
    private int value;

    public class_284(String name) {
        this.name = name;
    }

    /** Sets an int sampler uniform at a location of the bound program: GL, does nothing here. */
    public static void method_22095(int location, int value) {
    }

    /** The location of a named uniform of a program: no program has uniforms here. */
    public static int method_22096(int program, String name) {
        return -1;
    }

    /** Sets the value. */
    public void method_35649(int value) {
        this.value = value;
    }

    /** Uploads the value: GL, does nothing here. */
    public void method_1300() {
    }

    // Added for the blood moon sky pass: a three-float value.
    private final float[] values = new float[3];

    public void method_1249(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }
}
