// Stand-in for Minecraft's class_1781 (an item kind the mod checks for): only the members this mod calls.
package net.minecraft;

public class class_1781 extends class_1792 {
    public class_1781(class_1793 settings) {
        super(settings);
    }
}
