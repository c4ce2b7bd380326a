// Stand-in for Minecraft's class_5539 (the height range of a world): only the members this mod calls.
package net.minecraft;

public interface class_5539 {
    int method_31607();

    int method_31600();
}
