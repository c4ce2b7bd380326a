// Stand-in for Minecraft's class_9801 (a built vertex buffer): only the members this mod calls.
package net.minecraft;

public final class class_9801 {
    public final class_293.class_5596 mode;
    public final class_293 format;
    public final int vertexCount;

    public class_9801(class_293.class_5596 mode, class_293 format, int vertexCount) {
        this.mode = mode;
        this.format = format;
        this.vertexCount = vertexCount;
    }

    // Added for the Ultra portal terrain.
    /** Sorts the quads for translucency with the sorter, using the allocator: the order is not kept here; returns null. */
    public Object method_60819(class_9799 allocator, class_8251 sorter) {
        return null;
    }
}
