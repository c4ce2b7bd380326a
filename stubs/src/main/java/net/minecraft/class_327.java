// Stand-in for Minecraft's class_327 (the text renderer): only the members this mod calls. Every
// character has the same advance.
package net.minecraft;

public class class_327 {
    /** The advance of each character, in pixels. */
    public static final int ADVANCE = 6;

    /** Line height. */
    public final int field_2000 = 9;

    /** Width of a string. */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** Width of a text. */
    public int method_27525(class_2561 text) {
        return method_1727(text.method_10851());
    }
}
