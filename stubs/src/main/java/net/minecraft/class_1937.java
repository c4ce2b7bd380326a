// Stand-in for Minecraft's class_1937 (a world): only the members this mod calls. It keeps the
// block states that were set, by position; anywhere else is air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 implements class_1922 {
    private final Map<class_2338, class_2680> states = new HashMap<>();

    /** Whether this is the client's world. */
    public final boolean field_9236;

    public class_1937() {
        this(false);
    }

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        states.put(pos, state);
        return true;
    }
}
