// Stand-in for Minecraft's class_1309 (a living entity): only the members this mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** Body yaw. */
    public float field_6283;
    /** Head yaw of the last tick. */
    public float field_6259;
    /** Head yaw. */
    public float field_6241;
    private float yaw;
    private float pitch;

    public class_1309(String name) {
        super(name);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The render scale. */
    public float method_55693() {
        return 1f;
    }
}
