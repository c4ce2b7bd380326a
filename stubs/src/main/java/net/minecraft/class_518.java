// Stand-in for Minecraft's class_518 (a screen with a recipe book): only the members this mod
// names.
package net.minecraft;

public interface class_518 {
}
