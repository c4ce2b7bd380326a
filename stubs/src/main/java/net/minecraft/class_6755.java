// Stand-in for Minecraft's class_6755 (the block or fluid ticks a world has waiting): only the members this mod calls.
package net.minecraft;

public interface class_6755<T> {
    /** Whether a tick of the thing is waiting at the position. */
    boolean method_8674(class_2338 pos, T type);
}
