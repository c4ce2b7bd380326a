// Stand-in for Minecraft's class_1713 (a kind of slot click): only the members this mod calls.
package net.minecraft;

public enum class_1713 {
    field_7790,
    field_7794,
    field_7789,
    field_7791,
    field_7795;
}
