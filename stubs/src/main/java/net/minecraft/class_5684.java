// Stand-in for Minecraft's class_5684 (one component of a drawn tooltip): the mod's tooltip mixin
// names the type.
package net.minecraft;

public interface class_5684 {
}
