// Stand-in for Minecraft's class_2750 (the kind of a chest (single or one half of a double)): only the members this mod calls.
package net.minecraft;

public enum class_2750 {
    field_12569,
    field_12574,
    field_12571;
}
