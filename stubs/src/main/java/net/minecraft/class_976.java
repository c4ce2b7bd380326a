// Stand-in for Minecraft's class_976 (the head-item feature renderer): only the members this mod calls.
package net.minecraft;

public class class_976 {
    /** Places a worn head item on the head: no placement here. */
    public static void method_32798(class_4587 matrices, boolean villager) {
    }
}
