// Stand-in for Minecraft's class_4048 (an entity's width and height): only the members this mod calls.
package net.minecraft;

public record class_4048(float comp_2185, float comp_2186) {
}
