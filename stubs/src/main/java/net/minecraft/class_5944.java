// Stand-in for Minecraft's class_5944 (a shader program): only the members this mod calls (it
// names the type).
package net.minecraft;

public class class_5944 {
}
