// Stand-in for Mojang DataFixerUpper's JsonOps (codecs reading and writing Gson JSON): only the
// members this mod calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public Object toPlain(JsonElement input) {
        if (input == null || input.isJsonNull()) return null;
        if (input.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            input.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), toPlain(entry.getValue())));
            return map;
        }
        if (input.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            input.getAsJsonArray().forEach(entry -> list.add(toPlain(entry)));
            return list;
        }
        JsonPrimitive primitive = input.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) return primitive.getAsNumber();
        return primitive.getAsString();
    }

    @Override
    public JsonElement fromPlain(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        if (data instanceof JsonElement element) return element;
        if (data instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((key, value) -> object.add(String.valueOf(key), fromPlain(value)));
            return object;
        }
        if (data instanceof List<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(fromPlain(value)));
            return array;
        }
        if (data instanceof Boolean value) return new JsonPrimitive(value);
        if (data instanceof Number value) return new JsonPrimitive(value);
        return new JsonPrimitive(String.valueOf(data));
    }
}
