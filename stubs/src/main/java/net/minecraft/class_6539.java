// Stand-in for Minecraft's class_6539 (a colour picked per biome, blended over neighbouring biomes):
// only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_6539 {
    /** The colour for the biome at the horizontal position. */
    int getColor(class_1959 biome, double x, double z);
}
