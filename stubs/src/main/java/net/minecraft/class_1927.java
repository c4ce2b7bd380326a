// Stand-in for Minecraft's class_1927 (an explosion): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1927 {
    private final class_1937 field_9187;
    private final List<class_2338> toBlow = new ArrayList<>();

    public class_1927(class_1937 level) {
        this.field_9187 = level;
    }

    /** The positions the explosion breaks. */
    public List<class_2338> method_8346() {
        return toBlow;
    }
}
