// Stand-in for Minecraft's class_1787 (the fishing rod item): only the members this mod calls.
package net.minecraft;

public class class_1787 extends class_1792 {
    public class_1787(class_1793 settings) {
        super(settings);
    }
}
