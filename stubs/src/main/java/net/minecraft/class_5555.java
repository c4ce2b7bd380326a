// Stand-in for Minecraft's class_5555 (a tinted glass block): only the members this mod calls.
package net.minecraft;

public class class_5555 extends class_2248 {
    public class_5555(class_4970.class_2251 settings) {
        super(settings);
    }
}
