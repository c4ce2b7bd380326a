// Stand-in for Minecraft's class_3882 (a model with a head part): only the members this mod calls.
package net.minecraft;

public interface class_3882 {
    /** The head part. */
    class_630 method_2838();
}
