// Stand-in for Minecraft's class_1664 (a player model part that can be hidden): only the members
// this mod calls (it names the type).
package net.minecraft;

public enum class_1664 {
    // Added for the cape and elytra layers: the cape.
    field_7559
}
