// Stand-in for Minecraft's class_9282 (the dyed colour of an item): only the members this mod calls.
package net.minecraft;

public record class_9282(int comp_2384, boolean comp_2385) {

    /** The stack's dyed colour, or the default. */
    public static int method_57470(class_1799 stack, int defaultColor) {
        class_9282 dyed = stack.method_57824(class_9334.field_49644);
        return dyed != null ? dyed.comp_2384() : defaultColor;
    }
}
