// Stand-in for Minecraft's class_2510 (a stair block): only the members this mod calls.
package net.minecraft;

public class class_2510 extends class_2248 {
    /** Which half of the block the stair sits in. */
    public enum Half { TOP, BOTTOM }

    /** How the stair joins its neighbours. */
    public enum Shape { STRAIGHT, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT }

    public static final class_2754<class_2350> field_11571 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2754<Half> field_11572 = class_2754.method_11850("half", Half.class);
    public static final class_2754<Shape> field_11565 = class_2754.method_11850("shape", Shape.class);
    public static final class_2746 field_11573 = class_2746.method_11825("waterlogged");

    public class_2510(class_2680 baseState, class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11571, field_11572, field_11565, field_11573);
    }
}
