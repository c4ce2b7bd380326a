// Stand-in for Minecraft's class_2399 (a ladder): only the members this mod calls.
package net.minecraft;

public class class_2399 extends class_2248 {
    public static final class_2754<class_2350> field_11253 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2746 field_11257 = class_2746.method_11825("waterlogged");

    public class_2399(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11253, field_11257);
    }
}
