// Stand-in for Minecraft's class_5617 (an entity renderer factory): only the members this mod calls.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    /** What a renderer is built with. */
    final class class_5618 {
    }

    // Added for the thrown Hoopa Ring's renderer: builds the renderer.
    class_897<T> method_32166(class_5618 context);
}
