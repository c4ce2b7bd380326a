// Stand-in for Minecraft's class_7529 (a text box of several lines): only the members this mod calls.
// Typed characters are added while it is focused, up to the length limit, and the change listener
// gets each new text.
package net.minecraft;

import java.util.function.Consumer;

public class class_7529 extends class_7528 {
    private final class_327 font;
    private final class_2561 placeholder;
    private String text = "";
    private int maxLength = Integer.MAX_VALUE;
    private Consumer<String> listener = updated -> { };

    public class_7529(class_327 font, int x, int y, int width, int height, class_2561 placeholder, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** Sets the length limit. */
    public void method_44402(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Sets the text, cut to the length limit. */
    public void method_44400(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        listener.accept(this.text);
    }

    /** The text. */
    public String method_44405() {
        return text;
    }

    /** Sets the listener told of each change. */
    public void method_44401(Consumer<String> listener) {
        this.listener = listener;
    }

    /** Draws over the box after the contents. */
    protected void method_44384(class_332 graphics) {
    }

    @Override
    protected int method_44391() {
        return font.method_1728(class_2561.method_43470(text), field_22758 - 8).size() * font.field_2000;
    }

    @Override
    protected double method_44393() {
        return font.field_2000 / 2.0;
    }

    @Override
    protected void method_44389(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        String shown = text.isEmpty() && !method_25370() ? placeholder.getString() : text;
        graphics.method_51433(font, shown, method_46426() + 4, method_46427() + 4, 0xFFE0E0E0, false);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_48579(graphics, mouseX, mouseY, partialTick);
        method_44384(graphics);
    }

    /** A typed character is added while focused and active, when the limit leaves room. */
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763 || !class_3544.method_57175(chr)) return false;
        if (text.length() < maxLength) {
            text = text + chr;
            listener.accept(text);
        }
        return true;
    }

    @Override
    protected void method_25348(double mouseX, double mouseY) {
        method_25365(true);
    }
}
