// Stand-in for Minecraft's class_1269 (the result of using a block or item): only the members this mod calls.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    /** Whether the use went through (a success or a consume). */
    public boolean method_23665() {
        return this == field_5812 || this == field_21466;
    }

    /** Whether the hand swings (a success). */
    public boolean method_23666() {
        return this == field_5812;
    }
}
