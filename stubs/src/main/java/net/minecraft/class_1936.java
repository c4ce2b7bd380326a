// Stand-in for Minecraft's class_1936 (a world that can be read and changed): only the members this mod calls.
package net.minecraft;

public interface class_1936 extends class_4538 {
}
