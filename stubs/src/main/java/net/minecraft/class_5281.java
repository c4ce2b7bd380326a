// Stand-in for Minecraft's class_5281 (the world region a feature is placed into during generation): only the
// members this mod calls.
package net.minecraft;

public interface class_5281 extends class_5425 {

    /** Whether the position may be written: the stand-in world allows every position. */
    default boolean method_37368(class_2338 pos) {
        return true;
    }

    /** The registries of the world. */
    default class_5455 method_30349() {
        return method_8410().method_30349();
    }

    /** The world seed. */
    default long method_8412() {
        return method_8410().method_8412();
    }
}
