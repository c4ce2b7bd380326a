// Stand-in for Minecraft's class_2370 (a registry that keeps its entries in maps, with Fabric's
// aliases): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.event.registry.FabricRegistry;

public class class_2370<T> implements class_2378<T>, FabricRegistry {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final Map<class_2960, class_2960> aliases = new HashMap<>();
    private final class_2960 defaultId;

    private final class_5321<class_2378<T>> key;

    public class_2370(class_2960 defaultId) {
        this(defaultId, null);
    }

    /** A registry with the id of its key. */
    public class_2370(class_2960 defaultId, class_2960 registryId) {
        this.defaultId = defaultId;
        this.key = registryId == null ? null : class_5321.method_29180(registryId);
    }

    @Override
    public class_5321<class_2378<T>> method_30517() {
        return key;
    }

    /**
     * This stub has no frozen state, so entries can be added at any time, unlike Minecraft's
     * registry, which throws once it is frozen; only a duplicate id throws here.
     */
    void add(class_2960 id, T entry) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration for " + id);
        byId.put(id, entry);
        ids.put(entry, id);
    }

    private class_2960 resolve(class_2960 id) {
        return byId.containsKey(id) ? id : aliases.getOrDefault(id, id);
    }

    @Override
    public T method_10223(class_2960 id) {
        T entry = byId.get(resolve(id));
        return entry != null || defaultId == null ? entry : byId.get(defaultId);
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(resolve(id)));
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(resolve(id));
    }

    @Override
    public class_2960 method_10221(T entry) {
        return ids.get(entry);
    }

    @Override
    public void addAlias(class_2960 old, class_2960 newId) {
        aliases.put(old, newId);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    @Override
    public java.util.Set<class_2960> method_10235() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }
}
