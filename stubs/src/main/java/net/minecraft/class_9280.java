// Stand-in for Minecraft's class_9280 (the custom model data component): only the members this mod
// calls.
package net.minecraft;

public record class_9280(int comp_2382) {
}
