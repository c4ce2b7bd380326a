// Stand-in for Minecraft's class_124 (a text formatting): only the constants this mod uses.
package net.minecraft;

public enum class_124 {
    field_1054,
    field_1055,
    field_1060,
    field_1061,
    field_1063,
    field_1065,
    field_1067,
    field_1068,
    field_1075,
    field_1080
}
