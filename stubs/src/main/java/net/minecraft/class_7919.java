// Stand-in for Minecraft's class_7919 (a widget's tooltip): only the members this mod calls.
package net.minecraft;

public final class class_7919 {
    private final class_2561 text;

    private class_7919(class_2561 text) {
        this.text = text;
    }

    /** A tooltip showing a text. */
    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }

    /** The text shown (the host reads it). */
    public class_2561 text() {
        return text;
    }
}
