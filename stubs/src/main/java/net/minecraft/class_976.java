// Stand-in for Minecraft's class_976 (the head-item feature renderer): only the members this mod calls.
package net.minecraft;

public class class_976 {
    /** Places a worn head item on the head: no placement here. */
    public static void method_32798(class_4587 matrices, boolean villager) {
    }

    // Added for the head-item mixin: the head item's scale on x, y and z.
    private final float field_24474 = 1.0f;
    private final float field_24475 = 1.0f;
    private final float field_24476 = 1.0f;
}
