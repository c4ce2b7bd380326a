// Stand-in for Minecraft's class_2766 (a note block instrument): only the members this mod calls.
package net.minecraft;

public enum class_2766 {
    field_12648,
    field_12643,
    field_12653,
    field_12651;
}
