// Stand-in for Minecraft's class_5778 (helpers for blocks that hang or stand on a face): only the members this mod calls.
package net.minecraft;

public final class class_5778 {
    private class_5778() {
    }

    /** Whether the block at the position has a full face toward the direction's opposite side. */
    public static boolean method_33358(class_1922 level, class_2350 direction, class_2338 pos, class_2680 state) {
        return !state.method_26215() && state.method_26204().settings.collidable;
    }
}
