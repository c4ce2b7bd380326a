// Stand-in for Fabric API's ResourceManagerHelper: keeps the built-in resource packs a mod registers.
package net.fabricmc.fabric.api.resource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

public final class ResourceManagerHelper {
    private static final Map<class_2960, ResourcePackActivationType> BUILTIN_PACKS = new LinkedHashMap<>();

    private ResourceManagerHelper() {
    }

    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, ResourcePackActivationType activationType) {
        BUILTIN_PACKS.put(id, activationType);
        return true;
    }
}
