// Stand-in for Minecraft's class_2248 (a block): only the members this mod calls.
package net.minecraft;

public class class_2248 {
}
