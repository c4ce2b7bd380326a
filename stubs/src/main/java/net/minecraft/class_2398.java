// Stand-in for Minecraft's class_2398 (the vanilla particle types): only the members this mod calls.
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }

    public static final class_2396<class_2388> field_11206 = new class_2396<>();
    public static final class_2396<class_2388> field_11217 = new class_2396<>();


    /** A small puff of smoke. */
    public static final class_2400 field_11203 = new class_2400() {
    };

    public static final class_2400 field_23190 = new class_2400() {
    };

    // Added for the excavation visuals.
    public static final class_2400 field_11207 = new class_2400() {
    };
}
