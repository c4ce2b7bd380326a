// Stand-in for Minecraft's class_4538 (a world that can be read): only the members this mod calls.
package net.minecraft;

public interface class_4538 extends class_1922 {
}
