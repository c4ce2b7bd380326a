// Stand-in for Minecraft's class_6780 (what picks the biome at a position): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_6780 {
    /** The biome at quarter-block coordinates. */
    class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler);
}
