// Stand-in for Minecraft's class_2745 (which half of a chest a block is): only the members this mod calls.
package net.minecraft;

public enum class_2745 {
    /** A single chest. */
    field_12569,
    /** The left half of a double chest. */
    field_12574,
    /** The right half of a double chest. */
    field_12571;
}
