// Stand-in for Minecraft's class_2583 (a text style): only the members this mod calls.
package net.minecraft;

public final class class_2583 {
    /** The empty style. */
    public static final class_2583 field_24360 = new class_2583(null, false);

    private final class_5251 color;
    private final boolean bold;

    private class_2583(class_5251 color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold != null && bold);
    }

    public class_5251 method_10973() {
        return color;
    }

    public boolean method_10984() {
        return bold;
    }
}
