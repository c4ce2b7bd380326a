// Stand-in for Minecraft's class_327 (the text renderer): only the members this mod calls. Text is
// measured with a fixed advance per character.
package net.minecraft;

public class class_327 {
    /** Advance of every character, in pixels. */
    public static final int ADVANCE = 6;

    /** Line height. */
    public final int field_2000 = 9;

    /** Width of a string. */
    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** The longest prefix of the text that fits in the width. */
    public String method_27523(String text, int width) {
        int fits = Math.max(0, width) / ADVANCE;
        int count = text.codePointCount(0, text.length());
        return fits >= count ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }


    /** Width of laid-out text. */
    public int method_30880(class_5481 text) {
        return method_1727(text.text().method_10851());
    }

    /** Width of a text. */
    public int method_27525(class_2561 text) {
        return method_1727(text.method_10851());
    }
}
