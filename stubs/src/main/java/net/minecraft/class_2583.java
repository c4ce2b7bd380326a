// Stand-in for Minecraft's class_2583 (a text style): only the members this mod calls.
package net.minecraft;

public final class class_2583 {
    /** The empty style. */
    public static final class_2583 field_24360 = new class_2583(null, false);

    private final class_5251 color;
    private final boolean bold;
    private final class_2960 font;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, boolean bold) {
        this(color, bold, null, null);
    }

    private class_2583(class_5251 color, boolean bold, class_2960 font, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.font = font;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, font, hoverEvent);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold != null && bold, font, hoverEvent);
    }

    public class_5251 method_10973() {
        return color;
    }

    public boolean method_10984() {
        return bold;
    }

    /** The id of the default font. */
    public static final class_2960 field_24359 = class_2960.method_60655("minecraft", "default");

    /** This style with another font. */
    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, font, hoverEvent);
    }

    /** This style with an RGB colour. */
    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    /** The hover event, or null. */
    public class_2568 method_10969() {
        return hoverEvent;
    }

    /** This style with a hover event (for the text parser). */
    class_2583 withHoverEvent(class_2568 hoverEvent) {
        return new class_2583(color, bold, font, hoverEvent);
    }
}
