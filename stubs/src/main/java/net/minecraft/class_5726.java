// Stand-in for Minecraft's class_5726 (the cell tests dripstone generation uses): only the members this mod calls.
package net.minecraft;

public final class class_5726 {
    private class_5726() {
    }

    /** Air or water. */
    public static boolean method_33014(class_2680 state) {
        return state.method_26215() || state.method_27852(class_2246.field_10382);
    }

    /** Air, water or lava. */
    public static boolean method_33389(class_2680 state) {
        return method_33014(state) || state.method_27852(class_2246.field_10164);
    }

    /** Neither air nor water. */
    public static boolean method_40074(class_2680 state) {
        return !method_33014(state);
    }
}
