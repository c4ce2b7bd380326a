// Stand-in for Minecraft's class_2680 (a block state): only the members this mod calls.
package net.minecraft;

public class class_2680 {
}
