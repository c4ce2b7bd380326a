// Stand-in for Minecraft's class_1920 (a block view with heights, as chunk renderers read): only the members
// this mod calls.
package net.minecraft;

public interface class_1920 extends class_1922 {
    int method_31607();

    int method_31600();
}
