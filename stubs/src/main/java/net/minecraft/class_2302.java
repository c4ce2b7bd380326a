// Stand-in for Minecraft's class_2302 (a crop): only the members this mod calls.
package net.minecraft;

public class class_2302 extends class_2261 implements class_2256 {
    public static final class_2758 field_10835 = class_2741.field_12550;

    public class_2302(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Whether there is light enough for a crop at the position: any position in the stand-in. */
    public static boolean method_52572(class_4538 level, class_2338 pos) {
        return true;
    }

    protected class_2758 method_9824() {
        return field_10835;
    }

    public int method_9827() {
        return 7;
    }

    public int method_9829(class_2680 state) {
        return state.method_11654(method_9824());
    }

    public final boolean method_9825(class_2680 state) {
        return method_9829(state) >= method_9827();
    }

    /** How many stages bone meal adds: two to five. */
    protected int method_9831(class_1937 level) {
        return 2 + level.field_9229.method_43048(4);
    }

    /** The item that plants the crop: its block's item. */
    protected class_1935 method_9832() {
        return method_8389();
    }

    @Override
    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return !method_9825(state);
    }

    @Override
    public boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state) {
        return true;
    }

    /** Bone meal: the crop grows by method_9831's stages, up to the last. */
    @Override
    public void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state) {
        int age = Math.min(method_9827(), method_9829(state) + method_9831(level));
        level.method_8652(pos, state.method_11657(method_9824(), age), 2);
    }
}
