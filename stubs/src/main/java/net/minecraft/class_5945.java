// Stand-in for Minecraft's class_5945 (helpers for particles): only the members this mod calls.
package net.minecraft;

public final class class_5945 {
    private class_5945() {
    }

    /** Shows a particle below a dripping block: nothing to show in the stand-in. */
    public static void method_49099(class_1937 level, class_2338 pos, class_5819 random, class_2394 particle) {
    }
}
