// Stand-in for Minecraft's class_124 (a text formatting): only the constants this mod uses.
package net.minecraft;

public enum class_124 {
    field_1054,
    field_1055
}
