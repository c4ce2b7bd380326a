// Stand-in for Minecraft's class_1792 (an item): only the members this mod calls.
package net.minecraft;

public class class_1792 {
    /** How many of this item one stack holds (the game's default is 64). */
    protected int maxCount = 64;

    public class_1792(class_1793 settings) {
    }

    /** "item.<namespace>.<path>" of the id it is registered under. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    /** An item's settings. */
    public static class class_1793 {
        public class_1793() {
        }
    }
}
