// Stand-in for Minecraft's class_2487 (an NBT compound tag): only the members this mod calls. The
// card API names it as a type only.
package net.minecraft;

public class class_2487 {
}
