// Stand-in for Minecraft's class_3737 (a block that can hold water): only the members this mod calls.
package net.minecraft;

public interface class_3737 {
}
