// Stand-in for Minecraft's class_2823 (what lighting reads chunks and the world from): only the members
// this mod calls.
package net.minecraft;

public interface class_2823 {
    /** The world the chunks belong to. */
    class_1922 method_16399();

    // Added for the Ultra portal terrain.
    /** The chunk's light sources at the chunk coordinates, or null when it is not loaded. */
    default class_8527 method_12246(int chunkX, int chunkZ) {
        return null;
    }
}
