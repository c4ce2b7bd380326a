// Stand-in for Minecraft's class_8733 (the finish-configuration packet): only the members this mod calls.
package net.minecraft;

public class class_8733 {
}
