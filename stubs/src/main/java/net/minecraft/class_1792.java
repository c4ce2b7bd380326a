// Stand-in for Minecraft's class_1792 (an item): only the members this mod calls.
package net.minecraft;

public class class_1792 {
    /** How many of this item one stack holds (the game's default is 64). */
    protected int maxCount = 64;

    public class_1792(class_1793 settings) {
        maxCount = settings.maxCount;
    }

    /** "item.<namespace>.<path>" of the id it is registered under. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    /** A stack of one of this item. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** An item's settings. */
    public static class class_1793 {
        int maxCount = 64;

        public class_1793() {
        }

        /** How many of the item one stack holds. */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
