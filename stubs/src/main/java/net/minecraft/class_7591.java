// Stand-in for Minecraft's class_7591 (a chat message tag): only the members this mod calls.
package net.minecraft;

public record class_7591(int comp_900, class_2561 comp_901) {
}
