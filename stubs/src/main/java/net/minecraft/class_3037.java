// Stand-in for Minecraft's class_3037 (the configuration of a world feature): only the members this mod calls.
package net.minecraft;

public interface class_3037 {
}
