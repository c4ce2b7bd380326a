// Stand-in for Minecraft's class_8015 (how the GUI was navigated: mouse or keyboard): only the
// members this mod calls.
package net.minecraft;

public enum class_8015 {
    /** With the mouse. */
    field_41780,
    /** With the keyboard. */
    field_41781;

    /** Whether it was the keyboard. */
    public boolean method_48183() {
        return this == field_41781;
    }
}
