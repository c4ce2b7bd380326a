// Stand-in for Minecraft's class_9282 (the dyed colour of an item): only the members this mod calls.
package net.minecraft;

public record class_9282(int comp_2384, boolean comp_2385) {
}
