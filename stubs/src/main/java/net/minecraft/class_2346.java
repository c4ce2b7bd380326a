// Stand-in for Minecraft's class_2346 (a block that falls, like sand): only the members this mod calls.
package net.minecraft;

public class class_2346 extends class_2248 {
    public class_2346(class_4970.class_2251 settings) {
        super(settings);
    }
}
