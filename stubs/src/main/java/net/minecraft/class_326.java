// Stand-in for Minecraft's class_326 (gives an item stack its tint): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_326 {
    int method_1704(class_1799 stack, int tintIndex);
}
