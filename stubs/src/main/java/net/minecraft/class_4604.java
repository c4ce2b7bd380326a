// Stand-in for Minecraft's class_4604 (the view frustum): only the members this mod calls.
package net.minecraft;

public class class_4604 {
}
