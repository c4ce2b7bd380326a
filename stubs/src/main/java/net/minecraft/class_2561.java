// Stand-in for Minecraft's class_2561 (a text component): only the members this mod calls. A
// translatable text shows its key, as the game does for a key with no translation.
package net.minecraft;

public interface class_2561 {
    /** A literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** A translatable text. */
    static class_5250 method_43471(String key) {
        return new class_5250(key);
    }

    /** A translatable text with the fallback shown when no language has the key (none is loaded). */
    static class_5250 method_48321(String key, String fallback) {
        return new class_5250(fallback);
    }

    /** A translatable text with arguments. */
    static class_5250 method_43469(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) text.append(' ').append(arg instanceof class_2561 t ? t.method_10851() : String.valueOf(arg));
        return new class_5250(text.toString());
    }

    /** An empty text. */
    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** The plain string of this text and its siblings. */
    String method_10851();

    /** A mutable copy. */
    default class_5250 method_27661() {
        return new class_5250(method_10851()).method_54663(color());
    }

    /** The colour set on this text, or -1 when none is (the host reads it). */
    int color();

    /** The plain string, as the game's Message interface gives it. */
    default String getString() {
        return method_10851();
    }

    /** The text laid out for drawing. */
    default class_5481 method_30937() {
        return new class_5481(this);
    }
}
