// Stand-in for Minecraft's class_3419 (a sound category): only the members this mod calls.
package net.minecraft;

public enum class_3419 {
    field_15250,
    field_15245,
    field_15256,
    field_15248,
    field_15251,
    /** Music. */
    field_15253;
}
