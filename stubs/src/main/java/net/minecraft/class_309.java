// Stand-in for Minecraft's class_309 (the keyboard handler): only the members this mod calls.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    /** A key event from the window. */
    public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
    }

    /** The clipboard text. */
    public String method_1460() {
        return clipboard;
    }

    /** Sets the clipboard text. */
    public void method_1455(String text) {
        this.clipboard = text;
    }
}
