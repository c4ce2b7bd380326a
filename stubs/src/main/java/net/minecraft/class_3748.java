// Stand-in for Minecraft's class_3748 (the jigsaw block): only the members this mod calls.
package net.minecraft;

public final class class_3748 {
    private class_3748() {
    }

    /** The way the jigsaw faces: the facing of its state. */
    public static class_2350 method_26378(class_2680 state) {
        return state.method_11654(class_2741.field_12525);
    }
}
