// Stand-in for Minecraft's class_743 (movement input read from the keyboard): only the members this
// mod calls.
package net.minecraft;

public class class_743 extends class_744 {
    /** Reads the movement keys. */
    public void method_3129(boolean slowDown, float slowDownFactor) {
    }
}
