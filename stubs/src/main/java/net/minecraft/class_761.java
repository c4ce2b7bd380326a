// Stand-in for Minecraft's class_761 (the world renderer): only the members this mod calls.
package net.minecraft;

public class class_761 {
}
