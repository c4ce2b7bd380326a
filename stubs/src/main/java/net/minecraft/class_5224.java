// Stand-in for Minecraft's class_5224 (a visitor of laid-out text): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** Takes one code point; false stops the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
