// Stand-in for Minecraft's class_2320 (a plant two blocks high): only the members this mod calls.
package net.minecraft;

public class class_2320 extends class_2261 {
    public static final class_2754<class_2756> field_10929 = class_2741.field_12533;

    public class_2320(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664().method_11657(field_10929, class_2756.field_12607));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10929);
    }

    /** Places the plant's lower half at the position and its upper half above. */
    public static void method_10021(class_1936 level, class_2680 state, class_2338 pos, int flags) {
        level.method_8652(pos, state.method_11657(field_10929, class_2756.field_12607), flags);
        level.method_8652(pos.method_10084(), state.method_11657(field_10929, class_2756.field_12609), flags);
    }
}
