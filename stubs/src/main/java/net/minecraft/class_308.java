// Stand-in for Minecraft's class_308 (the GUI lighting set-ups): only the members this mod calls.
// Lighting is GL state: the calls do nothing.
package net.minecraft;

public final class class_308 {
    private class_308() {
    }

    /** Lights flat items. */
    public static void method_24210() {
    }

    /** Lights GUI items. */
    public static void method_24211() {
    }
}
