// Stand-in for Minecraft's class_52 (a loot table): only the members this mod calls.
package net.minecraft;

public class class_52 {
}
