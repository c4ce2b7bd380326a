// Stand-in for Minecraft's class_8113 (a display entity): only the members this mod calls.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(String name) {
        super(name);
    }

    protected class_8113(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    /** An item display entity. */
    public static class class_8122 extends class_8113 {
        public class_8122() {
            super("item_display");
        }

        public class_8122(class_1299<?> type, class_1937 level) {
            super(type, level);
        }
    }
}
