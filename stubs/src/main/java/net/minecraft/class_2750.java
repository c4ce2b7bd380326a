// Stand-in for Minecraft's class_2750 (the kind of a chest (single or one half of a double)) and the side a door hangs on (field_12588, field_12586): only the members this mod calls.
package net.minecraft;

public enum class_2750 {
    field_12569,
    field_12574,
    field_12571,
    field_12588,
    field_12586;
}
