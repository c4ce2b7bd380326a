// Stand-in for Fabric API's FlammableBlockRegistry: only the members this mod calls. Each block's
// burn and spread chances are kept by block.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2248;

public final class FlammableBlockRegistry {
    private static final FlammableBlockRegistry DEFAULT = new FlammableBlockRegistry();
    private final Map<class_2248, Entry> entries = new HashMap<>();

    private FlammableBlockRegistry() {
    }

    public static FlammableBlockRegistry getDefaultInstance() {
        return DEFAULT;
    }

    public void add(class_2248 block, int burn, int spread) {
        entries.put(block, new Entry(burn, spread));
    }

    /** The chances registered for a block, or null. */
    public Entry get(class_2248 block) {
        return entries.get(block);
    }

    public record Entry(int getBurnChance, int getSpreadChance) {
    }
}
