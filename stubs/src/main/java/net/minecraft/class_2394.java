// Stand-in for Minecraft's class_2394 (a particle to show): only the members this mod calls.
package net.minecraft;

public interface class_2394 {
}
