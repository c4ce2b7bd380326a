// Stand-in for Minecraft's class_1268 (a hand): only the members this mod calls.
package net.minecraft;

public enum class_1268 {
    /** The main hand. */
    field_5808,
    /** The off hand. */
    field_5810
}
