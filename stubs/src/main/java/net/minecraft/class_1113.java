// Stand-in for Minecraft's class_1113 (a sound instance): only the members this mod calls.
package net.minecraft;

public interface class_1113 {
}
