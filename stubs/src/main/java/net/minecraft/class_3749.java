// Stand-in for Minecraft's class_3749 (a lantern block): only the members this mod calls.
package net.minecraft;

public class class_3749 extends class_2248 {
    public static final class_2746 HANGING = class_2746.method_11825("hanging");
    public static final class_2746 WATERLOGGED = class_2746.method_11825("waterlogged");

    public class_3749(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(HANGING, WATERLOGGED);
    }
}
