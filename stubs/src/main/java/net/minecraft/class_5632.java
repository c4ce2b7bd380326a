// Stand-in for Minecraft's class_5632 (the image part of a tooltip): only the members this mod calls.
package net.minecraft;

public interface class_5632 {
}
