// Stand-in for Minecraft's class_4597 (vertex consumers by render layer): only the members this mod
// calls.
package net.minecraft;

@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
}
