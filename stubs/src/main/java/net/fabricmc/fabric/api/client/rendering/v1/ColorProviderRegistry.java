// Stand-in for Fabric API's ColorProviderRegistry: keeps the colour provider of each block and item.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_322;
import net.minecraft.class_326;

public final class ColorProviderRegistry<T, Provider> {
    public static final ColorProviderRegistry<class_1935, class_326> ITEM = new ColorProviderRegistry<>();
    public static final ColorProviderRegistry<class_2248, class_322> BLOCK = new ColorProviderRegistry<>();

    private final Map<Object, Provider> providers = new HashMap<>();

    private ColorProviderRegistry() {
    }

    @SafeVarargs
    public final void register(Provider provider, T... objects) {
        for (T object : objects) providers.put(key(object), provider);
    }

    /** The provider registered for the object, or null. */
    public Provider get(T object) {
        return providers.get(key(object));
    }

    private static Object key(Object object) {
        return object instanceof class_1935 item && !(object instanceof class_2248) ? item.method_8389() : object;
    }
}
