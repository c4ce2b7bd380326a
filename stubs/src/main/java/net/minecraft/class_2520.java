// Stand-in for Minecraft's class_2520 (an NBT tag): only the members this mod calls.
package net.minecraft;

public interface class_2520 {
}
