// Stand-in for Minecraft's class_8901 (the pool of section build allocations): only the members this
// mod calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_8901 {
    private final Queue<class_750> field_46905 = new ArrayDeque<>();
    private volatile int field_46906;

    /** Takes a free allocation, or null when none is left. */
    public class_750 method_54642() {
        class_750 pack = field_46905.poll();
        if (pack != null) field_46906 = field_46905.size();
        return pack;
    }

    /** Gives an allocation back to the pool. */
    public void method_54644(class_750 pack) {
        field_46905.add(pack);
        field_46906 = field_46905.size();
    }
}
