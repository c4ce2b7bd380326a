// Stand-in for Minecraft's class_9304 (the enchantments on an item, with their levels): only the
// members this mod calls.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public final class class_9304 {
    /** No enchantments. */
    public static final class_9304 field_49385 = new class_9304(Map.of());

    private final Map<class_6880<class_1887>, Integer> levels;

    public class_9304(Map<class_6880<class_1887>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    /** The enchantments. */
    public Set<class_6880<class_1887>> method_57534() {
        return levels.keySet();
    }
}
