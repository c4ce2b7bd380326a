// Stand-in for Minecraft's class_5281 (the world region a feature is placed into during generation): only the
// members this mod calls.
package net.minecraft;

public interface class_5281 extends class_5425 {
}
