// Stand-in for Minecraft's class_1792 (an item): only the members this mod calls.
package net.minecraft;

public class class_1792 {
    public class_1792(class_1793 settings) {
    }

    /** An item's settings. */
    public static class class_1793 {
        public class_1793() {
        }
    }
}
