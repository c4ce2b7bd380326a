// Stand-in for Minecraft's class_342 (a one-line text field): only the members this mod calls. It
// holds its text and cursor; typed characters and Backspace edit it while it is focused and
// active, within the maximum length and the text filter.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_LEFT = 263;
    private static final int KEY_RIGHT = 262;

    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean drawsBackground = true;
    private int editableColor = 0xE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = text -> true;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Sets the text, cut to the maximum length, when the filter accepts it. */
    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        if (changedListener != null) changedListener.accept(this.text);
    }

    /** The text. */
    public String method_1882() {
        return text;
    }

    /** Sets the maximum length, cutting the text to it. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text.substring(0, maxLength));
    }

    /** Sets whether the box and border are drawn. */
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** Sets the text colour while editable. */
    public void method_1868(int color) {
        this.editableColor = color;
    }

    /** Sets the text shown while the field is empty. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Sets what is told each time the text changes. */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** Sets the filter a new text must pass. */
    public void method_1890(Predicate<String> predicate) {
        this.textPredicate = predicate;
    }

    /** The cursor index. */
    public int method_1881() {
        return cursor;
    }

    /** Moves the cursor; with shift held the selection would grow (there is no selection here). */
    public void method_1883(int cursor, boolean shiftKeyDown) {
        this.cursor = Math.max(0, Math.min(text.length(), cursor));
    }

    private String suggestion;

    /** Moves the cursor. */
    public void method_1875(int cursor) {
        method_1883(cursor, false);
    }

    /** Sets the greyed completion shown after the text, or none with null. */
    public void method_1887(String suggestion) {
        this.suggestion = suggestion;
    }

    /** A click puts the cursor under the clicked character. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        String before = font.method_27523(text, (int) mouseX - method_46426() - (drawsBackground ? 4 : 0));
        method_1883(before.length(), false);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763 || chr < ' ') return false;
        String next = text.substring(0, cursor) + chr + text.substring(cursor);
        if (next.length() > maxLength || !textPredicate.test(next)) return true;
        text = next;
        cursor++;
        if (changedListener != null) changedListener.accept(text);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22763) return false;
        if (keyCode == KEY_BACKSPACE && cursor > 0) {
            String next = text.substring(0, cursor - 1) + text.substring(cursor);
            if (textPredicate.test(next)) {
                text = next;
                cursor--;
                if (changedListener != null) changedListener.accept(text);
            }
            return true;
        }
        if (keyCode == KEY_LEFT) {
            method_1883(cursor - 1, false);
            return true;
        }
        if (keyCode == KEY_RIGHT) {
            method_1883(cursor + 1, false);
            return true;
        }
        return false;
    }

    /** Draws the box and the text, or the placeholder while empty. */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426(), y = method_46427();
        if (drawsBackground) graphics.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        int textX = drawsBackground ? x + 4 : x;
        int textY = drawsBackground ? y + (field_22759 - 8) / 2 : y;
        if (text.isEmpty() && placeholder != null) graphics.method_27535(font, placeholder, textX, textY, 0x707070);
        else {
            int end = graphics.method_51433(font, text, textX, textY, field_22763 ? editableColor : 0x707070, true);
            if (suggestion != null) graphics.method_51433(font, suggestion, end, textY, 0x808080, true);
        }
    }

    private boolean editable = true;

    /** Sets whether the text can be edited. */
    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    private int uneditableColor = 0x707070;

    /** Sets the text colour while not editable. */
    public void method_1860(int color) {
        this.uneditableColor = color;
    }
}
