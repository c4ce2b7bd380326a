// Stand-in for Minecraft's class_8519 (the title screen's splash text): only the members this mod
// calls.
package net.minecraft;

public class class_8519 {
    private final String text;

    public class_8519(String text) {
        this.text = text;
    }

    /** Draws the splash beside the logo. */
    public void method_51453(class_332 graphics, int screenWidth, class_327 font, int alpha) {
        graphics.method_25303(font, text, screenWidth / 2 + 90, 70, 0xFFFF00 | alpha);
    }
}
