// Stand-in for Minecraft's class_4778 (the height of a wall side): only the members this mod calls.
package net.minecraft;

public enum class_4778 {
    field_22178,
    field_22179,
    field_22180;
}
