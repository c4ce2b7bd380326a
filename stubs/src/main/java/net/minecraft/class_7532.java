// Stand-in for Minecraft's class_7532 (draws player heads in GUIs): only the members this mod calls.
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    /** Draws the face of a skin at x, y in a size-by-size square: recorded as a "head" draw. */
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        context.record("head", x, y, x + size, y + size, 0xFFFFFFFF, skin.comp_1626().toString());
    }
}
