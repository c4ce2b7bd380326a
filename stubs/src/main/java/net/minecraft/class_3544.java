// Stand-in for Minecraft's class_3544 (string helpers): only the members this mod calls.
package net.minecraft;

public final class class_3544 {
    private class_3544() {
    }

    /** Whether a character may be typed into text: not a control character, DEL or the section sign. */
    public static boolean method_57175(char chr) {
        return chr != '\u00a7' && chr >= ' ' && chr != 127;
    }
}
