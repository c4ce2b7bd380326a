// Stand-in for Minecraft's class_8805 (a colour given as an RGB number): only the members this mod calls.
package net.minecraft;

public record class_8805(int comp_2035) {
}
