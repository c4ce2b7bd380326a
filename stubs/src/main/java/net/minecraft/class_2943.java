// Stand-in for Minecraft's class_2943 (the kinds of synced values): only the members this mod calls.
package net.minecraft;

public final class class_2943 {
    private class_2943() {
    }

    public static final class_2941<Integer> field_13327 = new class_2941<>() {
    };

    public static final class_2941<Boolean> field_13323 = new class_2941<>() {
    };

    public static final class_2941<Float> field_13320 = new class_2941<>() {
    };
}
