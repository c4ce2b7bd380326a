// Stand-in for Minecraft's class_744 (the player's movement input): only the members this mod calls.
package net.minecraft;

public class class_744 {
    /** Whether jump is held. */
    public boolean field_3904;
}
