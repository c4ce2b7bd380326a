// Stand-in for Minecraft's class_8685 (a player's skin textures): only the members this mod calls.
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
}
