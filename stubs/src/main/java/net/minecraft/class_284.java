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

    // Added for the Ultra portal shaders: matrix, float and four-float values are kept.
    private final org.joml.Matrix4f matrix = new org.joml.Matrix4f();
    private final float[] vector = new float[4];

    public void method_1250(org.joml.Matrix4f value) {
        matrix.set(value);
    }

    public void method_1251(float value) {
        vector[0] = value;
    }

    public void method_1254(float x, float y, float z, float w) {
        vector[0] = x;
        vector[1] = y;
        vector[2] = z;
        vector[3] = w;
    }
}
