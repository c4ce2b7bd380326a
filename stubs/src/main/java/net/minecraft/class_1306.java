// Stand-in for Minecraft's class_1306 (an arm: left or right): only the members this mod calls.
package net.minecraft;

public enum class_1306 {
    /** Left. */
    field_6182,
    /** Right. */
    field_6183
}
