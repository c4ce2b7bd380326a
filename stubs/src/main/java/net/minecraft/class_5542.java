// Stand-in for Minecraft's class_5542 (a crystal cluster growing from a face): only the members this mod calls.
package net.minecraft;

public class class_5542 extends class_2248 implements class_3737 {
    public static final class_2746 field_27086 = class_2741.field_12508;
    public static final class_2753 field_27087 = class_2741.field_12525;

    protected final float height;
    protected final float aabbOffset;

    public class_5542(float height, float aabbOffset, class_4970.class_2251 settings) {
        super(settings);
        this.height = height;
        this.aabbOffset = aabbOffset;
        method_9590(field_10647.method_11664().method_11657(field_27086, false).method_11657(field_27087, class_2350.field_11036));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_27086, field_27087);
    }
}
