// Stand-in for Minecraft's class_1800 (an item model property): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_1800 {
    float call(class_1799 stack, class_638 world, class_1309 entity, int seed);
}
