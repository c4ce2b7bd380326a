// Stand-in for Minecraft's class_3857 (a thrown projectile shown as an item): only the members this mod calls.
package net.minecraft;

public abstract class class_3857 extends class_1676 {
    private class_1799 item;

    protected class_3857(class_1299<? extends class_3857> type, class_1937 level) {
        super(type, level);
    }

    /** The item it shows when none was set. */
    protected abstract class_1792 method_16942();

    public void method_16940(class_1799 stack) {
        item = stack.method_7972();
    }

    /** The item it shows. */
    public class_1799 method_7495() {
        return item != null ? item : new class_1799(method_16942());
    }
}
