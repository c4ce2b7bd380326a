// Stand-in for Minecraft's class_3785 (a pool of structure template elements): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public class class_3785 {
    /** Reads a pool by the id it is registered under; an id no pool is registered under names an empty pool. */
    public static final Codec<class_6880<class_3785>> field_24954 =
            Codec.of(pool -> "", data -> class_6880.method_40223(class_3785.POOLS.getOrDefault(class_2960.method_60654((String) data), new class_3785(List.of()))));

    private final List<class_3784> elements;

    public class_3785(List<class_3784> elements) {
        this.elements = elements;
    }

    public int method_16632() {
        return elements.size();
    }

    public class_3784 method_16631(class_5819 random) {
        return elements.isEmpty() ? class_3777.field_16663 : elements.get(random.method_43048(elements.size()));
    }

    /** The template pools by id (the host's part: the game reads them from data packs). */
    private static final java.util.Map<class_2960, class_3785> POOLS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Host side: registers a pool under the id. */
    public static void register(class_2960 id, class_3785 pool) {
        POOLS.put(id, pool);
    }
}
