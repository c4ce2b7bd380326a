// Stand-in for Minecraft's class_2396 (a particle type): only the members this mod calls.
package net.minecraft;

public class class_2396<T> {
}
