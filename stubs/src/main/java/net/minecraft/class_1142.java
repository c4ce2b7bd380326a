// Stand-in for Minecraft's class_1142 (the music manager): only the members this mod calls.
package net.minecraft;

public class class_1142 {
    /** The vanilla track playing now. */
    private class_1113 field_5574;

    /** Picks and starts vanilla music. */
    public void method_18669() {
    }
}
