// Stand-in for Minecraft's class_1661 (a player's inventory): only the members this mod calls.
package net.minecraft;

public class class_1661 extends class_1277 {
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        super(41);
        field_7546 = player;
    }

    /** The main slots: the hotbar and the 27 above it. */
    public final java.util.List<class_1799> field_7547 = new java.util.AbstractList<>() {
        @Override
        public class_1799 get(int index) {
            return method_5438(index);
        }

        @Override
        public int size() {
            return 36;
        }
    };

    /** Whether the inventory holds this very stack. */
    public boolean method_7379(class_1799 stack) {
        for (int i = 0; i < method_5439(); i++) if (method_5438(i) == stack) return true;
        return false;
    }

    /** Puts the stack into the first empty slot. */
    public boolean method_7394(class_1799 stack) {
        for (int i = 0; i < 36; i++) {
            if (method_5438(i).method_7960()) {
                method_5447(i, stack);
                return true;
            }
        }
        return false;
    }

    public int field_7545;
}
