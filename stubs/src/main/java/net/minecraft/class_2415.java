// Stand-in for Minecraft's class_2415 (a mirroring of a block): only the members this mod calls.
package net.minecraft;

public enum class_2415 {
    field_11302,
    field_11300,
    field_11301;

    /** The direction after mirroring: front-back swaps north and south, left-right east and west. */
    public class_2350 method_10343(class_2350 direction) {
        if (this == field_11301 && direction.method_10166() == class_2350.class_2351.field_11051) return direction.method_10153();
        if (this == field_11300 && direction.method_10166() == class_2350.class_2351.field_11048) return direction.method_10153();
        return direction;
    }

    /** The rotation that has the same effect on the direction. */
    public class_2470 method_10345(class_2350 direction) {
        return method_10343(direction) == direction ? class_2470.field_11467 : class_2470.field_11464;
    }
}
