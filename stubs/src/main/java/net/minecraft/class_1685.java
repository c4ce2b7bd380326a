// Stand-in for Minecraft's class_1685 (a thrown trident): only the members this mod calls.
package net.minecraft;

public class class_1685 extends class_1676 {
    public class_1685(class_1299<?> type, class_1937 level) {
        super(type, level);
    }
}
