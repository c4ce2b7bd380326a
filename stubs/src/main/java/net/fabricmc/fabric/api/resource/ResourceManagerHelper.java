// Stand-in for Fabric API's ResourceManagerHelper (registers resource reload listeners per resource
// type, and built-in resource packs): only the members this mod calls. Listeners are kept in order;
// the host runs them on a reload.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3264;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    /** The helper of the resource type. */
    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** Adds a listener run on every reload of this type's resources. */
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners registered, in order (the host's part). */
    public List<IdentifiableResourceReloadListener> listeners() {
        return listeners;
    }

    /** Runs the synchronous listeners with the manager (the host's part, when resources load). */
    public void reload(net.minecraft.class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : listeners) {
            if (listener instanceof SimpleSynchronousResourceReloadListener simple) simple.method_14491(manager);
        }
    }

    /** Takes a built-in resource pack of a mod (nothing here reads it); reports it registered. */
    public static boolean registerBuiltinResourcePack(net.minecraft.class_2960 id, net.fabricmc.loader.api.ModContainer container, ResourcePackActivationType activationType) {
        return true;
    }
}
