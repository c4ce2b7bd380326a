// Stand-in for Minecraft's class_2577 (a carpet block): only the members this mod calls.
package net.minecraft;

public class class_2577 extends class_2248 {
    public class_2577(class_4970.class_2251 settings) {
        super(settings);
    }
}
