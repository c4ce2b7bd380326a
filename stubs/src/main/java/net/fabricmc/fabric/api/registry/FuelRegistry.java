// Stand-in for Fabric API's FuelRegistry: only the members this mod calls. Burn times are kept by item.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1935;

public final class FuelRegistry {
    public static final FuelRegistry INSTANCE = new FuelRegistry();
    private final Map<net.minecraft.class_1792, Integer> times = new HashMap<>();

    private FuelRegistry() {
    }

    public void add(class_1935 item, int time) {
        times.put(item.method_8389(), time);
    }

    /** The burn time registered for an item, or null. */
    public Integer get(class_1935 item) {
        return times.get(item.method_8389());
    }
}
