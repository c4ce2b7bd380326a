// Stand-in for Minecraft's class_3264 (the resource type: client resources or server data): only the members this mod calls.
package net.minecraft;

public enum class_3264 {
    /** Client resources (assets). */
    field_14188
}
