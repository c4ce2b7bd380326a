// Stand-in for Minecraft's class_3619 (how a block reacts to a piston): only the members this mod calls.
package net.minecraft;

public enum class_3619 {
    field_15974,
    field_15971,
    field_15975;
}
