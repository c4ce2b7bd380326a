// Stand-in for Minecraft's class_1311 (a spawn group): only the members this mod calls.
package net.minecraft;

public enum class_1311 {
    field_6302,
    field_17715;
}
