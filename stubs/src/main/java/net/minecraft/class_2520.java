// Stand-in for Minecraft's class_2520 (an NBT tag): only the members this mod calls.
package net.minecraft;

public interface class_2520 {
    // Added for the item renderer mixin.
    /** The tag's type id (8 for text, 10 for a compound). */
    byte method_10711();

    /** The tag as text. */
    default String method_10714() {
        return toString();
    }
}
