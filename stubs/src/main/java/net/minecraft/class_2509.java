// Stand-in for Minecraft's class_2509 (codecs reading and writing NBT tags): only the members this
// mod calls. A compound reads as a map, a list as a list, a string tag as its text; arrays and
// numbers as they are.
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    @Override
    public Object toPlain(class_2520 input) {
        return plain(input);
    }

    private static Object plain(Object value) {
        if (value instanceof class_2487 compound) {
            Map<String, Object> map = new LinkedHashMap<>();
            compound.entries.forEach((key, entry) -> map.put(key, plain(entry)));
            return map;
        }
        if (value instanceof class_2499 list) {
            List<Object> out = new ArrayList<>();
            list.forEach(entry -> out.add(plain(entry)));
            return out;
        }
        if (value instanceof class_2519 text) return text.method_10714();
        return value;
    }

    @Override
    public class_2520 fromPlain(Object data) {
        Object tag = tag(data);
        return tag instanceof class_2520 value ? value : null;
    }

    private static Object tag(Object data) {
        if (data instanceof Map<?, ?> map) {
            class_2487 compound = new class_2487();
            map.forEach((key, value) -> compound.entries.put(String.valueOf(key), value instanceof String ? value : tag(value)));
            return compound;
        }
        if (data instanceof List<?> list) {
            class_2499 out = new class_2499();
            list.forEach(value -> out.add((class_2520) (tag(value) instanceof class_2520 entry ? entry : class_2519.method_23256(String.valueOf(value)))));
            return out;
        }
        if (data instanceof String text) return class_2519.method_23256(text);
        return data;
    }
}
