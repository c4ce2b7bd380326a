// Stand-in for Minecraft's class_1263 (an inventory: slots of item stacks): only the members this mod calls.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    default int method_5444() {
        return 99;
    }

    void method_5431();

    boolean method_5443(class_1657 player);

    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }

    void method_5448();

    default void method_5435(class_1657 player) {
    }

    default void method_5432(class_1657 player) {
    }

    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    /** Whether the player is close enough to the block entity to use it. */
    static boolean method_49105(class_2586 blockEntity, class_1657 player) {
        return true;
    }

    /** How many of the stack fit in one slot. */
    default int method_58350(class_1799 stack) {
        return Math.min(method_5444(), stack.method_7914());
    }
}
