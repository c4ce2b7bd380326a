// Stand-in for Minecraft's class_9334 (the vanilla data component types): only the members this mod calls.
package net.minecraft;

public final class class_9334 {
    /** Custom data: a compound tag. */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data");
    /** Custom model data: an int. */
    public static final class_9331<class_9280> field_49637 = new class_9331<>("custom_model_data");

    /** Custom name: a text. */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");

    private class_9334() {
    }

    /** A stack's custom name. */
    public static final class_9331<class_2561> field_50239 = new class_9331<>("custom_name");

    /** The wear an item has taken: an int. */
    public static final class_9331<Integer> field_49629 = new class_9331<>("damage");
    /** The enchantments on an item. */
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");

    public static final class_9331<class_9288> field_49622 = new class_9331<>("container");
    public static final class_9331<class_9282> field_49644 = new class_9331<>("dyed_color");

    /** The food a stack gives. */
    public static final class_9331<Object> field_50075 = new class_9331<>("food");

    /** The lore lines of a stack. */
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");

    /** The profile a player head carries. */
    public static final class_9331<class_9296> field_49617 = new class_9331<>("profile");

    // Added for the Academy scrolls' default components.
    public static final class_9331<Integer> field_50071 = new class_9331<>("max_stack_size");
    public static final class_9331<Integer> field_50072 = new class_9331<>("max_damage");
}
