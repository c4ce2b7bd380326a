// Stand-in for Minecraft's class_809 (a model's transforms per display context): only the members this mod calls.
package net.minecraft;

public class class_809 {
    /** No transforms. */
    public static final class_809 field_4301 = new class_809(class_804.field_4284);

    /** In an item frame. */
    public final class_804 field_4306;

    public class_809(class_804 fixed) {
        this.field_4306 = fixed;
    }
}
