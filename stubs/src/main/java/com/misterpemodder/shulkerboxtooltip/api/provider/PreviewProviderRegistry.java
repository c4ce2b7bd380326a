// Stand-in for ShulkerBoxTooltip's PreviewProviderRegistry: only the members this mod calls. Keeps
// each item's provider.
package com.misterpemodder.shulkerboxtooltip.api.provider;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

public class PreviewProviderRegistry {
    private final Map<class_1792, PreviewProvider> byItem = new LinkedHashMap<>();

    public void register(class_2960 id, PreviewProvider provider, class_1792... items) {
        for (class_1792 item : items) {
            byItem.put(item, provider);
        }
    }

    /** The provider for the item, or null (the mod's side: shown on shift-hover). */
    public PreviewProvider get(class_1792 item) {
        return byItem.get(item);
    }
}
