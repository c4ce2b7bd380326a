// Stand-in for Minecraft's class_327 (the text renderer): only the members this mod calls. Text is
// measured with a fixed advance per character.
package net.minecraft;

public class class_327 {
    /** Advance of every character, in pixels. */
    public static final int ADVANCE = 6;

    /** Line height. */
    public final int field_2000 = 9;

    /** Width of a string. */
    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** The longest prefix of the text that fits in the width. */
    public String method_27523(String text, int width) {
        int fits = Math.max(0, width) / ADVANCE;
        int count = text.codePointCount(0, text.length());
        return fits >= count ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }


    /** Width of laid-out text. */
    public int method_30880(class_5481 text) {
        return method_1727(text.text().getString());
    }

    /** Width of a text. */
    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** Width of a piece of text. */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    private final class_5225 handler = new class_5225(this);

    /** The text handler that measures and wraps. */
    public class_5225 method_27527() {
        return handler;
    }

    /** Wraps a text to lines no wider than the width, laid out for drawing. */
    public java.util.List<class_5481> method_1728(class_5348 text, int width) {
        return class_2477.method_10517().method_30933(handler.method_27495(text, width, class_2583.field_24360));
    }

    /** The longest start of the text that fits in the width. */
    public class_5348 method_1714(class_5348 text, int width) {
        String kept = method_27523(text.getString(), width);
        if (text instanceof class_2561 styled) return class_2561.method_43470(kept).method_54663(styled.color());
        return class_5348.method_29430(kept);
    }

    /** How text is layered in the world. */
    public enum class_6415 {
        /** Normal, depth-tested. */
        field_33993,
        /** Drawn through blocks. */
        field_33994,
        /** Depth-tested, pulled towards the camera. */
        field_33995
    }

    /** Draws text into vertex buffers (in the world): nothing is rasterised; returns the x after it. */
    public int method_27521(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_1727(text);
    }

    /** Draws a text into vertex buffers (in the world): nothing is rasterised; returns the x after it. */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_27525(text);
    }

    /** The longest part of the text that fits in the width, from its end when backwards. */
    public String method_27524(String text, int width, boolean backwards) {
        if (!backwards) return method_27523(text, width);
        int fits = Math.max(0, width) / ADVANCE;
        int count = text.codePointCount(0, text.length());
        return fits >= count ? text : text.substring(text.offsetByCodePoints(0, count - fits));
    }

    /** Draws laid-out text into vertex buffers (in the world): nothing is rasterised; returns the x after it. */
    public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_30880(text);
    }
}
