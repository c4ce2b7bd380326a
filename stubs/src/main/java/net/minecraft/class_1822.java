// Stand-in for Minecraft's class_1822 (the item that places a sign, standing or on a wall): only
// the members this mod calls.
package net.minecraft;

public class class_1822 extends class_1827 {
    public class_1822(class_1792.class_1793 settings, class_2248 standing, class_2248 wall) {
        super(standing, wall, settings, class_2350.field_11033);
    }
}
