// Stand-in for Minecraft's class_2350 (a direction): only the members this mod calls.
package net.minecraft;

public enum class_2350 {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public static final class_2350 field_11033 = DOWN;
    public static final class_2350 field_11036 = UP;

    /** An axis. */
    public enum class_2351 {
        X, Y, Z
    }
}
