// Stand-in for Minecraft's class_2586 (a block entity): only the members this mod calls.
package net.minecraft;

public class class_2586 {
}
