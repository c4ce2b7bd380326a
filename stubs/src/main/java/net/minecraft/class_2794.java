// Stand-in for Minecraft's class_2794 (a world's chunk generator): only the members this mod calls.
package net.minecraft;

public class class_2794 {

}
