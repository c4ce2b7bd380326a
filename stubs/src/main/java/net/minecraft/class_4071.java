// Stand-in for Minecraft's class_4071 (a loading overlay over the game): only the members this mod
// calls (it names the type).
package net.minecraft;

public abstract class class_4071 {
}
