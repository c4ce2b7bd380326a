// Stand-in for Minecraft's class_8812 (a block that falls, with a colour for its dust): only the members this mod calls.
package net.minecraft;

public class class_8812 extends class_2248 implements class_5688 {
    private final class_8805 color;

    public class_8812(class_8805 color, class_4970.class_2251 settings) {
        super(settings);
        this.color = color;
    }
}
