// Stand-in for Minecraft's class_1920 (a view of the world blocks are drawn from, with its heights,
// as chunk renderers read): only the members this mod calls.
package net.minecraft;

public interface class_1920 extends class_1922 {
    /** The colour the resolver gives for the biomes around the position. */
    int method_23752(class_2338 pos, class_6539 resolver);

    int method_31607();

    int method_31600();
}
