// Stand-in for Minecraft's class_6382 (the narration being built): only the members this mod calls.
// It keeps what was added.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_6382 {
    private final Map<class_6381, class_2561> entries = new LinkedHashMap<>();

    public void method_37034(class_6381 type, class_2561 text) {
        entries.put(type, text);
    }

    public Map<class_6381, class_2561> entries() {
        return entries;
    }
}
