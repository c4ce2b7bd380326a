// Stand-in for Minecraft's class_1796 (item cooldowns): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Integer> cooldowns = new HashMap<>();

    public boolean method_7904(class_1792 item) {
        return cooldowns.getOrDefault(item, 0) > 0;
    }

    public void method_7906(class_1792 item, int ticks) {
        cooldowns.put(item, ticks);
    }

    /** Counts each cooldown down by a tick. */
    public void method_7903() {
        cooldowns.replaceAll((item, ticks) -> Math.max(0, ticks - 1));
    }
}
