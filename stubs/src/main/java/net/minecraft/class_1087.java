// Stand-in for Minecraft's class_1087 (a baked model): only the members this mod calls.
package net.minecraft;

public interface class_1087 {
    /** Whether the model is lit from the side (like a block) rather than flat. */
    boolean method_24304();
}
