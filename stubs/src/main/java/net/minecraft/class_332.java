// Stand-in for Minecraft's class_332 (the GUI draw context): only the members this mod calls.
// Each draw is recorded with its position, colour and the current matrix translation, in a list the
// host reads.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    /** One recorded draw: its kind, rectangle or position, colour, text and matrix translation. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text, float tx, float ty, float tz) {
    }

    private final class_4587 pose = new class_4587();
    private final List<Draw> draws = new ArrayList<>();

    public class_332() {
    }

    /** A draw context that draws into these buffers. */
    public class_332(class_310 client, class_4597.class_4598 buffers) {
    }

    public class_4587 method_51448() {
        return pose;
    }

    /** Fills a rectangle. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null);
    }

    /** Fills a rectangle with a vertical gradient from the top colour to the bottom colour. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        record("gradient", x1, y1, x2, y2, colorTop, null);
    }

    /** Draws text centred on x, with a shadow. */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    /** Draws text; returns the x where the text ends. */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, x + font.method_1727(text), y + font.field_2000, color, text);
        return x + font.method_1727(text);
    }

    /** Draws a region of a texture scaled into a rectangle. */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture", x, y, x + width, y + height, 0xFFFFFFFF, texture.toString());
    }

    /** The scaled width of the screen. */
    public int method_51421() {
        return class_310.method_1551().method_22683().method_4486();
    }

    /** The scaled height of the screen. */
    public int method_51443() {
        return class_310.method_1551().method_22683().method_4502();
    }

    /** Starts clipping draws to a rectangle: recorded, nothing is clipped. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        record("scissor", x1, y1, x2, y2, 0, null);
    }

    /** Ends the clipping. */
    public void method_44380() {
    }

    /** Tints later draws: GL state, does nothing here. */
    public void method_51422(float red, float green, float blue, float alpha) {
    }

    /** Records a draw of the given kind (for the stand-in's draw methods). */
    protected void record(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        Vector3f t = pose.current().getTranslation(new Vector3f());
        draws.add(new Draw(kind, x1, y1, x2, y2, color, text, t.x, t.y, t.z));
    }

    /** Every draw recorded so far. */
    public List<Draw> draws() {
        return draws;
    }

    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private int shaderColor = -1;

    /** Draws a text centred on x, with shadow. */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, text.color() != -1 ? text.color() : color);
    }

    /** Draws a text with shadow; returns the x after it. */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    /** Draws a string with shadow; returns the x after it. */
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    /** Draws a text; its own colour, when set, wins over the given one. Returns the x after it. */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, text.color() != -1 ? text.color() : color, shadow);
    }

    /** The buffers for drawing raw vertices. */
    public class_4597.class_4598 method_51450() {
        return vertexConsumers;
    }

    /** Draws laid-out text; returns the x after it. */
    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51439(font, text.text(), x, y, color, shadow);
    }

    /** Draws an item stack at x, y (recorded with the item's id). */
    public void method_51427(class_1799 stack, int x, int y) {
        record("item", x, y, x + 16, y + 16, -1, String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
    }

    /** Draws a tooltip of text lines at the mouse (recorded with the lines joined). */
    public void method_51434(class_327 font, java.util.List<class_2561> lines, int x, int y) {
        StringBuilder text = new StringBuilder();
        for (class_2561 line : lines) text.append(text.isEmpty() ? "" : "\n").append(line.getString());
        record("tooltip", x, y, x, y, -1, text.toString());
    }

    /** Draws a tooltip of laid-out lines at the mouse (recorded with the lines joined). */
    public void method_51447(class_327 font, java.util.List<class_5481> lines, int x, int y) {
        java.util.List<class_2561> texts = new java.util.ArrayList<>();
        for (class_5481 line : lines) texts.add(line.text());
        method_51434(font, texts, x, y);
    }

    /** Draws laid-out text centred on x, with shadow. */
    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        method_27534(font, text.text(), centerX, y, color);
    }

    /** Draws the buffered draws now: nothing is buffered here. */
    public void method_51452() {
    }

    /** Draws an item stack as a ghost at x, y (recorded like an item draw). */
    public void method_51445(class_1799 stack, int x, int y) {
        method_51427(stack, x, y);
    }

    /** Draws a horizontal line one pixel high. */
    public void method_25292(int x1, int x2, int y, int color) {
        if (x2 < x1) {
            int swap = x1;
            x1 = x2;
            x2 = swap;
        }
        method_25294(x1, y, x2 + 1, y + 1, color);
    }

    /** Draws a vertical line one pixel wide. */
    public void method_25301(int x, int y1, int y2, int color) {
        if (y2 < y1) {
            int swap = y1;
            y1 = y2;
            y2 = swap;
        }
        method_25294(x, y1 + 1, x + 1, y2, color);
    }

    /** Draws a region of a texture at its own size. */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws a one-line tooltip at the mouse. */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        method_51434(font, java.util.List.of(text), x, y);
    }

    /** Draws an item's tooltip (its name) at the mouse. */
    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        method_51434(font, java.util.List.of(stack.method_7964()), x, y);
    }

    /** Draws an item's count or label over its slot. */
    public void method_51432(class_327 font, class_1799 stack, int x, int y, String label) {
        if (label != null) method_51433(font, label, x + 17 - font.method_1727(label), y + 9, 0xFFFFFF, true);
    }

    /** Runs a batch of draws, then flushes them. */
    public void method_51741(Runnable draw) {
        draw.run();
        method_51452();
    }

    /** Whether a point is inside the clip rectangle: nothing is clipped here. */
    public boolean method_58135(int x, int y) {
        return true;
    }

    /** Draws the hover effect of a text style (its hover text) at the cursor. */
    public void method_51441(class_327 font, class_2583 style, int x, int y) {
        class_2568 hover = style == null ? null : style.method_10969();
        if (hover != null) record("hover", x, y, x, y, 0, null);
    }

    /** Draws a one-pixel outline of the rectangle, as four fills. */
    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Fills a rectangle in a render layer. */
    public void method_51739(class_1921 layer, int x1, int y1, int x2, int y2, int color) {
        method_25294(x1, y1, x2, y2, color);
    }

    /** Draws a GUI sprite, stretched to the given size. */
    public void method_52706(class_2960 sprite, int x, int y, int width, int height) {
        record("sprite", x, y, x + width, y + height, 0xFFFFFFFF, sprite.toString());
    }

    /** Draws laid-out text at x, y, with shadow. Returns the x after it. */
    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        return method_51430(font, text, x, y, color, true);
    }

    /** Draws a region of a 256 by 256 texture at its own size. */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        method_25290(texture, x, y, u, v, width, height, 256, 256);
    }

    // Added for the effect panel of inventory screens.
    /** Draws a tooltip of text lines at the mouse, with an optional image part (not drawn here). */
    public void method_51437(class_327 font, java.util.List<class_2561> lines, java.util.Optional<class_5632> image, int x, int y) {
        method_51434(font, lines, x, y);
    }
}
