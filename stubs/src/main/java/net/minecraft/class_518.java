// Stand-in for Minecraft's class_518 (a screen with a recipe book): only the members this mod
// names.
package net.minecraft;

public interface class_518 {

    // Added for the effect panel of inventory screens.
    /** The screen's recipe book. */
    class_507 method_2659();
}
