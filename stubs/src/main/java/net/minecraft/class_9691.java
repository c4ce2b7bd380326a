// Stand-in for Minecraft's class_9691 (an entity with no behaviour of its own): only the members this mod calls.
package net.minecraft;

public abstract class class_9691 extends class_1297 {
    protected class_9691(class_1299<?> type, class_1937 level) {
        super(type, level);
    }
}
