// Stand-in for Minecraft's class_7923 (the built-in registries): only the members this mod calls.
package net.minecraft;

public final class class_7923 {
    /** The item registry. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>();

    private class_7923() {
    }
}
