// Stand-in for Minecraft's class_1665 (an arrow, a projectile that sticks): only the members this mod
// calls.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    protected class_1665(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    /** Ticks left of the wobble after the arrow sticks into a block. */
    public int field_7574;
}
