// Stand-in for Minecraft's class_2741 (the shared block state properties): only the members this mod calls.
package net.minecraft;

public final class class_2741 {
    private class_2741() {
    }

    public static final class_2753 field_12481 = class_2753.method_11844("facing", java.util.List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039));
    public static final class_2753 field_12525 = class_2753.method_11844("facing", java.util.List.of(class_2350.values()));
    public static final class_2753 field_28062 = class_2753.method_11844("vertical_direction", java.util.List.of(class_2350.field_11036, class_2350.field_11033));
    /**
     * This property's name is the field name, unlike the word Minecraft gives each of its
     * properties.
     */
    public static final class_2746 field_12493 = class_2746.method_11825("field_12493");
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    public static final class_2746 field_16562 = class_2746.method_11825("bottom");
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class);
    /**
     * Minecraft's horizontal axis property takes only x and z, but this stub's takes every axis, y
     * included.
     */
    public static final class_2754<class_2350.class_2351> field_12529 = class_2754.method_11850("axis", class_2350.class_2351.class);
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);
    public static final class_2758 field_12497 = class_2758.method_11867("age", 0, 7);
    public static final class_2758 field_12550 = class_2758.method_11867("age", 0, 7);
    public static final class_2754<class_4778> field_22174 = class_2754.method_11850("east", class_4778.class);
    public static final class_2754<class_4778> field_22175 = class_2754.method_11850("north", class_4778.class);
    public static final class_2754<class_4778> field_22176 = class_2754.method_11850("south", class_4778.class);
    public static final class_2754<class_4778> field_22177 = class_2754.method_11850("west", class_4778.class);
    public static final class_2754<class_5691> field_28063 = class_2754.method_11850("thickness", class_5691.class);

    // Leaf distance, chorus age and the six connection flags the Grand Underground features set.
    public static final class_2758 field_12541 = class_2758.method_11867("distance", 1, 7);
    public static final class_2758 field_12482 = class_2758.method_11867("age", 0, 5);
    public static final class_2746 field_12489 = class_2746.method_11825("north");
    public static final class_2746 field_12540 = class_2746.method_11825("south");
    public static final class_2746 field_12487 = class_2746.method_11825("east");
    public static final class_2746 field_12527 = class_2746.method_11825("west");
    public static final class_2746 field_12519 = class_2746.method_11825("up");
    public static final class_2746 field_12546 = class_2746.method_11825("down");
}
