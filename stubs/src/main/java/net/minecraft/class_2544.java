// Stand-in for Minecraft's class_2544 (a wall block): only the members this mod calls.
package net.minecraft;

public class class_2544 extends class_2248 {
    /** How high a wall side is. */
    public enum Side { NONE, LOW, TALL }

    public static final class_2746 field_11717 = class_2746.method_11825("up");
    public static final class_2754<Side> field_22156 = class_2754.method_11850("east", Side.class);
    public static final class_2754<Side> field_22157 = class_2754.method_11850("north", Side.class);
    public static final class_2754<Side> field_22158 = class_2754.method_11850("south", Side.class);
    public static final class_2754<Side> field_22159 = class_2754.method_11850("west", Side.class);
    public static final class_2746 field_22160 = class_2746.method_11825("waterlogged");

    public class_2544(class_4970.class_2251 settings) {
        // The game's wall constructor sets a default state (up, no sides, dry); this stub sets
        // none.
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11717, field_22156, field_22157, field_22158, field_22159, field_22160);
    }
}
