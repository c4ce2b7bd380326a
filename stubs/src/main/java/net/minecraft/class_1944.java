// Stand-in for Minecraft's class_1944 (a kind of light): only the members this mod calls.
package net.minecraft;

public enum class_1944 {
    field_9284,
    field_9282;
}
