// Stand-in for Minecraft's class_3568 (a world's light engine): only the members this mod calls. It
// keeps the light arrays queued for each section and reads levels from them; nothing is propagated.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class class_3568 {
    private final class_2823 chunks;
    private final Map<class_1944, Map<Long, class_2804>> data = new EnumMap<>(class_1944.class);

    public class_3568(class_2823 chunks, boolean blockLight, boolean skyLight) {
        this.chunks = chunks;
        data.put(class_1944.field_9282, new HashMap<>());
        data.put(class_1944.field_9284, new HashMap<>());
    }

    private int[] heights() {
        class_1922 view = chunks == null ? null : chunks.method_16399();
        if (view instanceof class_1920 heights) return new int[] {heights.method_31607(), heights.method_31600()};
        if (view instanceof class_4538 heights) return new int[] {heights.method_31607(), heights.method_31600()};
        return new int[] {-64, 320};
    }

    /** The lowest section that holds light: one below the world. */
    public int method_31929() {
        return (heights()[0] >> 4) - 1;
    }

    /** The section above the highest that holds light: one past the section above the world. */
    public int method_31930() {
        return ((heights()[1] - 1) >> 4) + 2;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | ((long) y & 0xFFFFFL);
    }

    /** Queues a section's light array of the kind (kept); null drops it. */
    public void method_15558(class_1944 type, class_4076 section, class_2804 array) {
        long key = key(section.method_10263(), section.method_10264(), section.method_10260());
        if (array == null) data.get(type).remove(key);
        else data.get(type).put(key, array);
    }

    /** Enables or disables light for a chunk column (nothing here reads it). */
    public void method_15512(class_1923 column, boolean enabled) {
    }

    /** Marks a section as empty or not (nothing here reads it). */
    public void method_15551(class_4076 section, boolean empty) {
    }

    /** Runs the queued light updates: the queued arrays are already in place; nothing is propagated. */
    public int method_15516() {
        return 0;
    }

    /** The level of the kind at the position from its section's array; without one, sky light is full and block light none. */
    public int level(class_1944 type, class_2338 pos) {
        class_2804 array = data.get(type).get(key(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4));
        if (array == null) return type == class_1944.field_9284 ? 15 : 0;
        int index = (pos.method_10264() & 15) << 8 | (pos.method_10260() & 15) << 4 | (pos.method_10263() & 15);
        int packed = array.method_12137()[index >> 1];
        return (index & 1) == 0 ? packed & 15 : packed >> 4 & 15;
    }
}
