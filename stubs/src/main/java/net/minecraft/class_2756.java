// Stand-in for Minecraft's class_2756 (the half of a two-block-high plant or door): only the members this mod calls.
package net.minecraft;

public enum class_2756 {
    field_12609,
    field_12607;

    @Override
    public String toString() {
        return this == field_12609 ? "upper" : "lower";
    }
}
