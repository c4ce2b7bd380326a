// Stand-in for Minecraft's class_1076 (the language manager): only the members this mod calls.
package net.minecraft;

public class class_1076 {
}
