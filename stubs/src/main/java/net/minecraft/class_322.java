// Stand-in for Minecraft's class_322 (gives a block its tint): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_322 {
    int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex);
}
