// Stand-in for Minecraft's class_315 (the game options): only the members this mod calls.
package net.minecraft;

public class class_315 {
    /** Whether the HUD is hidden (F1). */
    public boolean field_1842;
}
