// Stand-in for Minecraft's class_284 (a shader uniform): only the members this mod calls.
package net.minecraft;

public class class_284 {
    private final float[] values = new float[3];

    public void method_1249(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }
}
