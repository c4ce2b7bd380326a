// Stand-in for Minecraft's class_2790 (the tags packet): only the members this mod calls.
package net.minecraft;

import java.util.Map;

public class class_2790 {
    private final Map<Object, Object> tags;

    public class_2790(Map<Object, Object> tags) {
        this.tags = tags;
    }

    /** The tags by registry. */
    public Map<Object, Object> method_12000() {
        return tags;
    }
}
