// Stand-in for Minecraft's class_2823 (what lighting reads chunks and the world from): only the members
// this mod calls.
package net.minecraft;

public interface class_2823 {
    /** The world the chunks belong to. */
    class_1922 method_16399();
}
