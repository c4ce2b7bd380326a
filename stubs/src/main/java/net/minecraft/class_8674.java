// Stand-in for Minecraft's class_8674 (the client's network handler of the configuration phase):
// only the members this mod calls.
package net.minecraft;

public class class_8674 extends class_8673 {
}
