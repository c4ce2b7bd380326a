// Stand-in for Minecraft's class_4614 (a tag type): only the members this mod calls.
package net.minecraft;

public record class_4614<T extends class_2520>(Class<T> type) {
}
