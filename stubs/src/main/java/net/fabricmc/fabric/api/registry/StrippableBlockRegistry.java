// Stand-in for Fabric API's StrippableBlockRegistry: only the members this mod calls. What an axe
// strips each block to is kept by block.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2248;

public final class StrippableBlockRegistry {
    private static final Map<class_2248, class_2248> STRIPPED = new HashMap<>();

    private StrippableBlockRegistry() {
    }

    public static void register(class_2248 input, class_2248 stripped) {
        STRIPPED.put(input, stripped);
    }

    /** The block an axe strips this one to, or null. */
    public static class_2248 getStripped(class_2248 input) {
        return STRIPPED.get(input);
    }
}
