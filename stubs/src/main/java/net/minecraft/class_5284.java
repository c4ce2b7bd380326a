// Stand-in for Minecraft's class_5284 (the noise settings of a generator): only the members this mod calls.
package net.minecraft;

public class class_5284 {
}
