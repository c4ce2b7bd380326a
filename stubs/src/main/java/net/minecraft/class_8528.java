// Stand-in for Minecraft's class_8528 (a chunk's highest sky-light-blocking heights): only the members
// this mod calls (it names the type).
package net.minecraft;

public class class_8528 {
}
