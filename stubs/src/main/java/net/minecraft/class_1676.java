// Stand-in for Minecraft's class_1676 (a projectile): only the members this mod calls.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    protected class_1676(class_1299<?> type, class_1937 level) {
        super(type, level);
    }
}
