// Stand-in for Minecraft's class_2561 (a text component): only the members this mod calls. A
// translatable text shows its key, as the game does for a key with no translation.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** A literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** A translatable text. */
    static class_5250 method_43471(String key) {
        return new class_5250(key, new class_2588(key));
    }

    /** A translatable text with the fallback shown when no language has the key (none is loaded). */
    static class_5250 method_48321(String key, String fallback) {
        return new class_5250(fallback, new class_2588(key));
    }

    /** A translatable text with arguments. */
    /** A translated text with a fallback for a missing key: the stand-in shows the key. */
    static class_5250 method_48322(String key, String fallback, Object... args) {
        return method_43469(key, args);
    }

    static class_5250 method_43469(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) text.append(' ').append(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg));
        return new class_5250(text.toString(), new class_2588(key));
    }

    /** An empty text. */
    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** The contents: a translatable text's is a class_2588 with its key. */
    class_7417 method_10851();

    /** A mutable copy. */
    default class_5250 method_27661() {
        return new class_5250(getString(), method_10851()).method_54663(color());
    }

    /** The colour set on this text, or -1 when none is (the host reads it). */
    int color();

    /** The text laid out for drawing. */
    default class_5481 method_30937() {
        return class_5481.of(this);
    }

    /** The style. */
    class_2583 method_10866();

    /** Reads texts from their JSON form. */
    final class class_2562 {
        private class_2562() {
        }

        /** The text of a JSON string, array or object ("text", "translate", "color", "bold", "extra", "hoverEvent"). */
        public static class_5250 method_10877(String json, class_7225.class_7874 registries) {
            return read(com.google.gson.JsonParser.parseString(json));
        }

        private static class_5250 read(com.google.gson.JsonElement json) {
            if (json.isJsonPrimitive()) return method_43470(json.getAsString());
            if (json.isJsonArray()) {
                class_5250 text = method_43473();
                for (com.google.gson.JsonElement part : json.getAsJsonArray()) text.method_10852(read(part));
                return text;
            }
            com.google.gson.JsonObject object = json.getAsJsonObject();
            class_5250 text;
            if (object.has("text")) text = method_43470(object.get("text").getAsString());
            else if (object.has("translate")) text = method_43471(object.get("translate").getAsString());
            else throw new com.google.gson.JsonParseException("Text has neither text nor translate: " + json);
            class_2583 style = class_2583.field_24360;
            if (object.has("color")) {
                String color = object.get("color").getAsString();
                if (!color.startsWith("#")) throw new com.google.gson.JsonParseException("Unknown colour " + color);
                style = style.method_36139(Integer.parseInt(color.substring(1), 16));
            }
            if (object.has("bold")) style = style.method_10982(object.get("bold").getAsBoolean());
            if (object.has("hoverEvent")) {
                com.google.gson.JsonObject hover = object.getAsJsonObject("hoverEvent");
                if ("show_text".equals(hover.get("action").getAsString())) {
                    style = style.withHoverEvent(new class_2568(class_2568.class_5247.field_24342, read(hover.get("contents"))));
                }
            }
            text.method_10862(style);
            if (object.has("extra")) {
                for (com.google.gson.JsonElement part : object.getAsJsonArray("extra")) text.method_10852(read(part));
            }
            return text;
        }
    }
}
