// Stand-in for Minecraft's class_5558 (a block entity ticker): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5558<T extends class_2586> {
    void tick(class_1937 level, class_2338 pos, class_2680 state, T blockEntity);
}
