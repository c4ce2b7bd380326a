// Stand-in for Minecraft's class_3542 (something with a name in data): only the members this mod calls.
package net.minecraft;

public interface class_3542 {
    String method_15434();
}
