// Stand-in for Minecraft's class_2464 (how a block is rendered): only the members this mod calls.
package net.minecraft;

public enum class_2464 {
    field_11455,
    field_11458,
    field_11456;
}
