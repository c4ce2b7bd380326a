// Stand-in for Minecraft's class_7707 (the item that places a hanging sign, from a ceiling or on a
// wall): only the members this mod calls.
package net.minecraft;

public class class_7707 extends class_1827 {
    public class_7707(class_2248 hanging, class_2248 wall, class_1792.class_1793 settings) {
        super(hanging, wall, settings, class_2350.field_11036);
    }
}
