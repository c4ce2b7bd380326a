// Stand-in for Minecraft's class_7157 (the registries a command can look things up in): only the
// members this mod calls (it is handed to command registration).
package net.minecraft;

public interface class_7157 {
}
