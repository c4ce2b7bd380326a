// Stand-in for Minecraft's class_635 (the client's login connection): only the members this mod calls.
package net.minecraft;

public class class_635 {
}
