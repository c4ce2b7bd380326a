// Stand-in for Minecraft's class_1656 (a player's abilities): only the members this mod calls.
package net.minecraft;

public class class_1656 {
    /** Whether the player may build. */
    public boolean field_7476 = true;
    /** Whether the player has infinite materials (creative). */
    public boolean field_7477;
    /** Whether the player may fly. */
    public boolean field_7479;
}
