// Stand-in for Minecraft's class_2350 (a direction): only the members this mod calls.
package net.minecraft;

public enum class_2350 {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** An axis. */
    public enum class_2351 {
        X, Y, Z
    }
}
