// Stand-in for Minecraft's class_631 (the client's chunk manager): only the members this mod calls.
// The stand-in world has no chunks: every chunk counts as loaded.
package net.minecraft;

public class class_631 {
    /** Whether the chunk is loaded. */
    public boolean method_12123(int chunkX, int chunkZ) {
        return true;
    }

    /** The loaded chunk at the chunk coordinates, of the client's world. */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return new class_2818(class_310.method_1551().field_1687, chunkX, chunkZ);
    }
}
