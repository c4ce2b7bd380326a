// Stand-in for Minecraft's class_5605 (how far a model cube grows on each side): only the members this mod calls.
package net.minecraft;

public record class_5605(float grow) {
}
