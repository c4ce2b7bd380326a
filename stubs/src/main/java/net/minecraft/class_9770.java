// Stand-in for Minecraft's class_9770 (one step of chunk generation): only the members this mod calls.
package net.minecraft;

public final class class_9770 {
}
