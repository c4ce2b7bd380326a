// Stand-in for Fabric API's CompostingChanceRegistry: only the members this mod calls. Chances are
// kept by item.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1935;

public final class CompostingChanceRegistry {
    public static final CompostingChanceRegistry INSTANCE = new CompostingChanceRegistry();
    private final Map<net.minecraft.class_1792, Float> chances = new HashMap<>();

    private CompostingChanceRegistry() {
    }

    public void add(class_1935 item, float chance) {
        chances.put(item.method_8389(), chance);
    }

    /** The chance registered for an item, or null. */
    public Float get(class_1935 item) {
        return chances.get(item.method_8389());
    }
}
