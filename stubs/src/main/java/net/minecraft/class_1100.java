// Stand-in for Minecraft's class_1100 (a model before it is baked): only the members this mod calls.
package net.minecraft;

public interface class_1100 {
}
