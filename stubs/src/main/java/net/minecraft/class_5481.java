// Stand-in for Minecraft's class_5481 (text laid out for drawing, visited one code point at a
// time with its style): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Empty laid-out text. */
    class_5481 field_26385 = visitor -> true;

    /** Visits each code point in order with its index and style; stops when the visitor returns false. */
    boolean accept(class_5224 visitor);

    /** A text laid out: each code point of its string, with its style. */
    static class_5481 of(class_2561 text) {
        String string = text.getString();
        class_2583 style = text.method_10866();
        return visitor -> {
            for (int i = 0; i < string.length(); ) {
                int codePoint = string.codePointAt(i);
                if (!visitor.accept(i, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    /** The visited code points as a text, coloured like the first one (for the stand-in's draws). */
    default class_2561 text() {
        StringBuilder string = new StringBuilder();
        class_2583[] first = new class_2583[1];
        accept((index, style, codePoint) -> {
            if (first[0] == null) first[0] = style;
            string.appendCodePoint(codePoint);
            return true;
        });
        class_5250 text = class_2561.method_43470(string.toString());
        if (first[0] != null) text.method_10862(first[0]);
        return text;
    }
}
