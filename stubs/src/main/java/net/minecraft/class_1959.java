// Stand-in for Minecraft's class_1959 (a biome): only the members this mod calls.
package net.minecraft;

public class class_1959 {
}
