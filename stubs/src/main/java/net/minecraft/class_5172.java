// Stand-in for Minecraft's class_5172 (a chain: a pillar that can be waterlogged): only the members this mod calls.
package net.minecraft;

public class class_5172 extends class_2465 {
    public static final class_2746 field_26658 = class_2741.field_12508;

    public class_5172(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_26658, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(field_26658);
    }
}
