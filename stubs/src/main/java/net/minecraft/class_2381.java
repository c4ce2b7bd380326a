// Stand-in for Minecraft's class_2381 (a huge mushroom block, with a face flag per side): only the
// members this mod calls.
package net.minecraft;

public class class_2381 extends class_2248 {
    public static final class_2746 field_11171 = class_2746.method_11825("north");
    public static final class_2746 field_11172 = class_2746.method_11825("east");
    public static final class_2746 field_11170 = class_2746.method_11825("south");
    public static final class_2746 field_11167 = class_2746.method_11825("west");
    public static final class_2746 field_11166 = class_2746.method_11825("up");
    public static final class_2746 field_11169 = class_2746.method_11825("down");

    public class_2381(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11171, field_11172, field_11170, field_11167, field_11166, field_11169);
    }
}
