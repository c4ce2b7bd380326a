// Stand-in for Minecraft's class_3728 (a text selection manager): only the members this mod calls.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class class_3728 {
    private final Supplier<String> text;
    private final Consumer<String> textSetter;
    private final Supplier<String> clipboard;
    private final Consumer<String> clipboardSetter;
    private final Predicate<String> validator;
    private int cursor;
    private int anchor;

    public class_3728(Supplier<String> text, Consumer<String> textSetter, Supplier<String> clipboard,
                      Consumer<String> clipboardSetter, Predicate<String> validator) {
        this.text = text;
        this.textSetter = textSetter;
        this.clipboard = clipboard;
        this.clipboardSetter = clipboardSetter;
        this.validator = validator;
    }

    /** Reads the game's clipboard. */
    public static Supplier<String> method_27550(class_310 client) {
        return () -> method_27556(client);
    }

    /** Writes the game's clipboard. */
    public static Consumer<String> method_27561(class_310 client) {
        return value -> client.field_1774.method_1455(value);
    }

    /** The game's clipboard text. */
    public static String method_27556(class_310 client) {
        return client.field_1774.method_1460();
    }

    /** The caret position. */
    public int method_16201() {
        return cursor;
    }

    /** The selection's other end. */
    public int method_16203() {
        return anchor;
    }

    /** Moves the caret; with the flag the selection's other end stays. */
    public void method_27560(int position, boolean keepSelection) {
        cursor = Math.max(0, Math.min(position, text.get().length()));
        if (!keepSelection) anchor = cursor;
    }

    /** Puts the caret and the selection at the end of the text. */
    public void method_16204() {
        cursor = anchor = text.get().length();
    }

    /** Types one character over the selection; the validator may refuse the new text. */
    public boolean method_16199(char character) {
        method_16197(String.valueOf(character));
        return true;
    }

    /** Puts text over the selection when the validator takes the result. */
    public void method_16197(String inserted) {
        String current = text.get();
        int start = Math.min(cursor, anchor);
        int end = Math.max(cursor, anchor);
        String changed = current.substring(0, start) + inserted + current.substring(end);
        if (!validator.test(changed)) return;
        textSetter.accept(changed);
        cursor = anchor = start + inserted.length();
    }

    /** Backspace, delete and the arrow keys (GLFW 259, 261, 263, 262); other keys do nothing. */
    public boolean method_16202(int keyCode) {
        String current = text.get();
        int start = Math.min(cursor, anchor);
        int end = Math.max(cursor, anchor);
        switch (keyCode) {
            case 259, 261 -> {
                if (start == end) {
                    if (keyCode == 259 && start > 0) start--;
                    else if (keyCode == 261 && end < current.length()) end++;
                }
                String changed = current.substring(0, start) + current.substring(end);
                if (validator.test(changed)) {
                    textSetter.accept(changed);
                    cursor = anchor = start;
                }
            }
            case 263 -> method_27560(cursor - 1, false);
            case 262 -> method_27560(cursor + 1, false);
            default -> {
                return false;
            }
        }
        return true;
    }
}
