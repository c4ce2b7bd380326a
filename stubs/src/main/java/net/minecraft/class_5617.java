// Stand-in for Minecraft's class_5617 (an entity renderer factory): only the members this mod calls.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    /** What a renderer is built with. */
    final class class_5618 {
    }
}
