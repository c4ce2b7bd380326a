// Stand-in for Minecraft's class_8113 (a display entity): only the members this mod calls.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(String name) {
        super(name);
    }

    /** An item display entity. */
    public static class class_8122 extends class_8113 {
        public class_8122() {
            super("item_display");
        }
    }
}
