// Stand-in for Minecraft's class_3218 (a server world): only the members this mod calls.
package net.minecraft;

public class class_3218 extends class_1937 {
}
