// Stand-in for Minecraft's class_2555 (a torch on a wall): only the members this mod calls.
package net.minecraft;

public class class_2555 extends class_2527 {
    public class_2555(class_2400 flame, class_4970.class_2251 settings) {
        super(flame, settings);
    }
}
