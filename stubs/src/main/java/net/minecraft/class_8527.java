// Stand-in for Minecraft's class_8527 (a chunk's light sources, as lighting reads them): only the
// members this mod calls (it names the type).
package net.minecraft;

public interface class_8527 {
}
