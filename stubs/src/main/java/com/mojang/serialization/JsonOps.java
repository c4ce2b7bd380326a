// Stand-in for Mojang DataFixerUpper's JsonOps (writes encoded data as Gson JSON): only the members this mod calls.
// The stand-in codecs encode to plain Java objects, which it turns into JSON.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Map;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    /** The plain data as JSON: maps become objects, lists arrays, numbers, strings and booleans primitives. */
    JsonElement toJson(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        if (data instanceof JsonElement element) return element;
        if (data instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((key, value) -> object.add(String.valueOf(key), toJson(value)));
            return object;
        }
        if (data instanceof List<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(toJson(value)));
            return array;
        }
        if (data instanceof Number number) return new JsonPrimitive(number);
        if (data instanceof Boolean bool) return new JsonPrimitive(bool);
        return new JsonPrimitive(String.valueOf(data));
    }
}
