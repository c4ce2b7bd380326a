// Stand-in for Minecraft's class_1922 (something that holds block states): only the members this mod calls.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    /** The block entity at the position: none unless the world keeps one. */
    default class_2586 method_8321(class_2338 pos) {
        return null;
    }

    /** The fluid at the position: the one its block state holds. */
    default class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /** The highest light level. */
    default int method_8315() {
        return 15;
    }
}
