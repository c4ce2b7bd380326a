// Stand-in for Fabric API's OxidizableBlocksRegistry: only the members this mod calls. Oxidation
// pairs go to class_5955's stage map; waxing pairs are kept here.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2248;
import net.minecraft.class_5955;

public final class OxidizableBlocksRegistry {
    private static final Map<class_2248, class_2248> WAXED = new HashMap<>();

    private OxidizableBlocksRegistry() {
    }

    public static void registerOxidizableBlockPair(class_2248 less, class_2248 more) {
        class_5955.NEXT_STAGE.put(less, more);
    }

    public static void registerWaxableBlockPair(class_2248 unwaxed, class_2248 waxed) {
        WAXED.put(unwaxed, waxed);
    }

    /** The waxed form of a block, or null: what a honeycomb turns it into. */
    public static class_2248 waxedOf(class_2248 unwaxed) {
        return WAXED.get(unwaxed);
    }
}
