// Stand-in for Minecraft's class_1291 (a status effect): only the members this mod calls.
package net.minecraft;

public class class_1291 {
}
