// Stand-in for Minecraft's class_5688 (a block that falls when unsupported): only the members this mod calls.
package net.minecraft;

public interface class_5688 {
    default void method_10127(class_1937 level, class_2338 pos, class_2680 fallingState, class_2680 hitState, class_1540 entity) {
    }

    default void method_10129(class_1937 level, class_2338 pos, class_1540 entity) {
    }

    default class_1282 method_32898(class_1297 entity) {
        return null;
    }
}
