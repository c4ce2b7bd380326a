// Stand-in for Minecraft's class_5636 (what the camera is submerged in): only the members this mod calls.
package net.minecraft;

public enum class_5636 {
    field_27888
}
