// Stand-in for Minecraft's class_4599 (the render buffers): only the members this mod calls.
package net.minecraft;

public class class_4599 {
}
