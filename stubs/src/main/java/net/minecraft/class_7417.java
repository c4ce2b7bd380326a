// Stand-in for Minecraft's class_7417 (the contents of a text): only the members this mod calls.
package net.minecraft;

public interface class_7417 {
}
