// Stand-in for Minecraft's class_1916 (something that builds a menu): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_1916 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
}
