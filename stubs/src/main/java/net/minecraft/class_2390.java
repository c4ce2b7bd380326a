// Stand-in for Minecraft's class_2390 (a coloured dust particle): only the members this mod calls.
package net.minecraft;

import org.joml.Vector3f;

public final class class_2390 implements class_2394 {
    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f method_33283() {
        return color;
    }

    public float method_33284() {
        return scale;
    }
}
