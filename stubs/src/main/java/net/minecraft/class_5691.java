// Stand-in for Minecraft's class_5691 (the thickness of a pointed dripstone): only the members this mod calls.
package net.minecraft;

public enum class_5691 {
    field_28064,
    field_28065,
    field_28066,
    field_28067,
    field_28068;
}
