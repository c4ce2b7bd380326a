// Stand-in for Minecraft's class_2533 (a trapdoor): only the members this mod calls.
package net.minecraft;

public class class_2533 extends class_2248 {
    /** Which half of the block the trapdoor sits in. */
    public enum Half { TOP, BOTTOM }

    public static final class_2754<class_2350> field_11177 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2746 field_11631 = class_2746.method_11825("open");
    public static final class_2754<Half> field_11625 = class_2754.method_11850("half", Half.class);
    public static final class_2746 field_11626 = class_2746.method_11825("waterlogged");

    protected final class_8177 blockSetType;

    public class_2533(class_8177 blockSetType, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = blockSetType;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, field_11631, field_11625, field_11626);
    }
}
