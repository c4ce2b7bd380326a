// Stand-in for Minecraft's class_4604 (the view frustum): only the members this mod calls.
package net.minecraft;

public class class_4604 {

    /** Whether the box is in view (the stand-in has no planes: every box is). */
    public boolean method_23093(class_238 box) {
        return true;
    }
}
