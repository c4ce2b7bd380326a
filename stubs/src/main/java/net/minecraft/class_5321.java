// Stand-in for Minecraft's class_5321 (a registry key, e.g. a dimension): only the members this mod
// calls. Keys are compared as the instances the game hands out.
package net.minecraft;

public final class class_5321<T> {
}
