// Stand-in for Minecraft's class_5481 (text laid out for drawing): only the members this mod calls.
// It carries the text it was made from.
package net.minecraft;

public record class_5481(class_2561 text) {
}
