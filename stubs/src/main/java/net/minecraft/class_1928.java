// Stand-in for Minecraft's class_1928 (the game rules): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules read from a map, unset ones giving the key's default; Minecraft has no such set method.
 */
public class class_1928 {
    private final Map<class_4313<?>, Boolean> values = new HashMap<>();

    public static final class_4313<class_4310> field_19388 = new class_4313<>("field_19388", true);
    public static final class_4313<class_4310> field_19393 = new class_4313<>("field_19393", true);

    public boolean method_8355(class_4313<class_4310> key) {
        return values.getOrDefault(key, key.defaultValue);
    }

    public void set(class_4313<class_4310> key, boolean value) {
        values.put(key, value);
    }

    /** A rule's key. */
    public static final class class_4313<T> {
        final String name;
        final boolean defaultValue;

        class_4313(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }

    /** A boolean rule. */
    public static final class class_4310 {
    }
}
