// Stand-in for Minecraft's class_1735 (a slot of a screen handler): only the members this mod calls.
package net.minecraft;

public class class_1735 {
    /** X inside the screen. */
    public final int field_7873;
    /** Y inside the screen. */
    public final int field_7872;
    private class_1799 stack = class_1799.field_8037;

    public class_1735(int x, int y) {
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** Whether the slot holds something. */
    public boolean method_7681() {
        return !stack.method_7960();
    }

    /** Puts a stack in the slot (the host's part). */
    public void setStack(class_1799 stack) {
        this.stack = stack;
    }
}
