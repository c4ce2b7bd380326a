// Stand-in for Minecraft's class_5365 (the graphics mode): only the members this mod calls.
package net.minecraft;

public enum class_5365 {
    /** Fancy, the default. */
    field_25428
}
