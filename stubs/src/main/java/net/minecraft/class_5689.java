// Stand-in for Minecraft's class_5689 (a pointed dripstone): only the members this mod calls.
package net.minecraft;

public class class_5689 extends class_2248 {
    public static final class_2753 field_28050 = class_2741.field_28062;
    public static final class_2754<class_5691> field_28051 = class_2741.field_28063;
    public static final class_2746 field_28052 = class_2741.field_12508;

    public class_5689(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_28050, field_28051, field_28052);
    }
}
