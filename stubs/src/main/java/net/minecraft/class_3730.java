// Stand-in for Minecraft's class_3730 (why an entity spawned): only the members this mod calls.
package net.minecraft;

public enum class_3730 {
    field_16465,
    field_16469;
}
