// Stand-in for Minecraft's class_2665 (the piston base block): only the members this mod calls.
package net.minecraft;

public class class_2665 {
}
