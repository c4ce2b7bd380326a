// Stand-in for Minecraft's class_6843 (selects a field of a tag by type and name): only the members this mod calls.
package net.minecraft;

public record class_6843(class_4614<?> type, String name) {
}
