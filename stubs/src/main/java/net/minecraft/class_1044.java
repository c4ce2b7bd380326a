// Stand-in for Minecraft's class_1044 (a texture): only the members this mod calls.
package net.minecraft;

public abstract class class_1044 {
}
