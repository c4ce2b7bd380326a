// Stand-in for Minecraft's class_309 (the keyboard handler): only the members this mod calls. It keeps
// the clipboard text.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    /** Sets the clipboard text. */
    public void method_1455(String text) {
        clipboard = text;
    }

    /** The clipboard text. */
    public String method_1460() {
        return clipboard;
    }
}
