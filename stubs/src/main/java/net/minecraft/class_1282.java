// Stand-in for Minecraft's class_1282 (a source of damage): only the members this mod calls.
package net.minecraft;

public class class_1282 {
}
