// Stand-in for Minecraft's class_3227 (the server's light engine): only the members this mod calls.
package net.minecraft;

public class class_3227 {
    /** Asks for the light at the position to be worked out again: the stand-in world has no light engine. */
    public void method_15513(class_2338 pos) {
    }
}
