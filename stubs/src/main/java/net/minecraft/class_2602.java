// Stand-in for Minecraft's class_2602 (what handles packets on the client): only the members this mod calls.
package net.minecraft;

public interface class_2602 {
}
