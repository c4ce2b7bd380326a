// Stand-in for Minecraft's class_507 (a screen's recipe book): only the members this mod calls.
package net.minecraft;

public class class_507 {
    private boolean visible;

    /** Whether the recipe book is open. */
    public boolean method_2605() {
        return visible;
    }
}
