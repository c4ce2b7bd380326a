// Stand-in for Minecraft's class_1538 (a lightning bolt): only the members this mod calls.
package net.minecraft;

public class class_1538 extends class_1297 {
    public class_1538(class_1299<?> type, class_1937 level) {
        super(type, level);
    }
}
