// Stand-in for Minecraft's class_309 (the keyboard handler): only the members this mod calls.
package net.minecraft;

public class class_309 {
    /** A key event from the window. */
    public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
    }
}
