// Stand-in for Minecraft's class_5250 (a mutable text component): only the members this mod calls.
// It holds its string, its siblings, its contents and a colour.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder text;
    private int color = -1;
    private class_124 formatting;
    private boolean bold;

    private final class_7417 contents;

    class_5250(String text) {
        this(text, new Literal(text));
    }

    class_5250(String text, class_7417 contents) {
        this.text = new StringBuilder(text);
        this.contents = contents;
    }

    /** A literal text's contents. */
    private record Literal(String text) implements class_7417 {
    }

    /** Sets the colour. */
    public class_5250 method_54663(int color) {
        this.color = color;
        return this;
    }

    /** Appends a sibling. */
    public class_5250 method_10852(class_2561 sibling) {
        text.append(sibling.getString());
        return this;
    }

    /** Appends a literal string. */
    public class_5250 method_27693(String literal) {
        text.append(literal);
        return this;
    }

    /** Applies a formatting. */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    /** Restyles the text: the colour and boldness of the new style are kept. */
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> styler) {
        class_2583 style = styler.apply(class_2583.field_24360.method_10982(bold));
        if (style.method_10973() != null) color = style.method_10973().method_27716();
        bold = style.method_10984();
        return this;
    }

    private class_2583 style = class_2583.field_24360;

    /** Sets the style: its colour and boldness become the text's. */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        color = style.method_10973() != null ? style.method_10973().method_27716() : -1;
        bold = style.method_10984();
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style.method_27703(color != -1 ? class_5251.method_27717(color) : null).method_10982(bold);
    }

    /** Fills in what the text's own style leaves unset (colour) from a style; boldness is added. */
    public class_5250 method_27696(class_2583 fill) {
        if (color == -1 && fill.method_10973() != null) color = fill.method_10973().method_27716();
        bold = bold || fill.method_10984();
        return this;
    }

    /** Whether the text is bold. */
    public boolean isBold() {
        return bold;
    }

    @Override
    public class_7417 method_10851() {
        return contents;
    }

    /** The plain string of this text and its siblings. */
    @Override
    public String getString() {
        return text.toString();
    }

    @Override
    public int color() {
        return color;
    }

    /** Applies each formatting in turn. */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) method_27692(formatting);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
