// Stand-in for Minecraft's class_3481 (the block tags): only the members this mod calls.
package net.minecraft;

/**
 * Several tag ids here are just the field's own name, unlike the game, whose block tags use
 * descriptive ids like the five named ones.
 */
public final class class_3481 {
    private class_3481() {
    }

    private static class_6862<class_2248> tag(String name) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(name));
    }

    public static final class_6862<class_2248> field_21952 = tag("field_21952");
    public static final class_6862<class_2248> field_29822 = tag("field_29822");
    public static final class_6862<class_2248> field_36265 = tag("field_36265");
    public static final class_6862<class_2248> field_39030 = tag("field_39030");


    public static final class_6862<class_2248> field_15503 = tag("leaves");
    public static final class_6862<class_2248> field_15471 = tag("planks");
    public static final class_6862<class_2248> field_15481 = tag("wool");
    public static final class_6862<class_2248> field_15479 = tag("wool_carpets");
    public static final class_6862<class_2248> field_15475 = tag("logs");

    /** The ice blocks. */
    public static final class_6862<class_2248> field_15467 = tag("field_15467");

    public static final class_6862<class_2248> field_25806 = tag("base_stone_overworld");
    public static final class_6862<class_2248> field_15480 = tag("field_15480");
    public static final class_6862<class_2248> field_44470 = tag("field_44470");
}
