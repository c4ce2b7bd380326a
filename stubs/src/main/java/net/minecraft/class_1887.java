// Stand-in for Minecraft's class_1887 (an enchantment): only the members this mod calls.
package net.minecraft;

public class class_1887 {
}
