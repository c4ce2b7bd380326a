// Stand-in for Minecraft's class_8567 (what a loot roll is given): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_8567 {
    private class_8567() {
    }

    /** The values a block's loot is rolled with. */
    public static final class class_8568 {
        private final class_3218 level;
        private final Map<class_169<?>, Object> values = new HashMap<>();

        public class_8568(class_3218 level) {
            this.level = level;
        }

        public <T> class_8568 method_51874(class_169<T> kind, T value) {
            values.put(kind, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T method_51876(class_169<T> kind) {
            return (T) values.get(kind);
        }

        public class_3218 method_51870() {
            return level;
        }
    }
}
