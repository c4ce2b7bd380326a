// Stand-in for Minecraft's class_1921 (a render layer): only the members this mod calls.
package net.minecraft;

public class class_1921 {
    private static final class_1921 GUI = new class_1921();

    /** The layer for plain coloured GUI geometry. */
    public static class_1921 method_51784() {
        return GUI;
    }
}
