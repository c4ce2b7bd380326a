// Stand-in for Minecraft's class_1937 (a world): only the members this mod calls.
package net.minecraft;

public class class_1937 {
}
