// Stand-in for Minecraft's class_3264 (client resources or server data): only the members this mod calls.
package net.minecraft;

public enum class_3264 {
    /** Client resources. */
    field_14188,
    /** Server data. */
    field_14190;
}
