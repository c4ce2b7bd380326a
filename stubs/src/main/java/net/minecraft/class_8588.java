// Stand-in for Minecraft's class_8588 (the start-configuration packet): only the members this mod calls.
package net.minecraft;

public class class_8588 {
}
