// Stand-in for Minecraft's class_2323 (a door): only the members this mod calls.
package net.minecraft;

public class class_2323 extends class_2248 {
    protected final class_8177 blockSetType;

    public class_2323(class_8177 blockSetType, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = blockSetType;
    }

    public static final class_2753 field_10938 = class_2741.field_12481;
    public static final class_2746 field_10945 = class_2746.method_11825("open");
    public static final class_2754<class_2750> field_10941 = class_2754.method_11850("hinge", class_2750.class);
    public static final class_2754<class_2756> field_10946 = class_2741.field_12533;
    public static final class_2746 field_10940 = class_2746.method_11825("powered");

    /** Opens or closes the door: the state at the position gets the open value. */
    public void method_10033(class_1297 entity, class_1937 level, class_2680 state, class_2338 pos, boolean open) {
        if (state.method_27852(this) && state.method_11654(field_10945) != open) level.method_8652(pos, state.method_11657(field_10945, open), 10);
    }

    /** A door's state: half, facing, open, hinge and powered (the air-lock door reads them). */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10946, field_10938, field_10945, field_10941, field_10940);
    }
}
