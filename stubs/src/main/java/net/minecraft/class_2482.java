// Stand-in for Minecraft's class_2482 (a slab block): only the members this mod calls.
package net.minecraft;

public class class_2482 extends class_2248 {
    /** Where the slab sits. */
    public enum Type { BOTTOM, TOP, DOUBLE }

    public static final class_2754<Type> field_11501 = class_2754.method_11850("type", Type.class);
    public static final class_2746 field_11502 = class_2746.method_11825("waterlogged");

    public class_2482(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11501, field_11502);
    }
}
