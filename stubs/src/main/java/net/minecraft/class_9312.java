// Stand-in for Minecraft's class_9312 (what a chunk generation step works with): only the members this mod calls.
package net.minecraft;

public record class_9312(class_3218 comp_2434) {
}
