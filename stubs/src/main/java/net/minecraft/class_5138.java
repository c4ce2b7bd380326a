// Stand-in for Minecraft's class_5138 (finds the structures started around a chunk): only the members this mod
// calls. It looks through the chunks of the world it belongs to.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_5138 {
    private final class_1937 level;

    public class_5138(class_1937 level) {
        this.level = level;
    }

    /** The manager for a generation region: the same world's. */
    public class_5138 method_29951(class_3233 region) {
        return this;
    }

    /** The starts of matching structures recorded in the chunk. */
    public List<class_3449> method_41035(class_1923 chunk, Predicate<class_3195> filter) {
        List<class_3449> out = new ArrayList<>();
        if (level instanceof class_3218 server) {
            server.method_14178().method_21730(chunk.field_9181, chunk.field_9180).method_12179()
                    .forEach((structure, start) -> { if (filter.test(structure)) out.add(start); });
        }
        return out;
    }
}
