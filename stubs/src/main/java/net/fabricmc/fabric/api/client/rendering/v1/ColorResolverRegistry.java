// Stand-in for Fabric API's ColorResolverRegistry (custom biome colour resolvers): only the members
// this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_6539;

public final class ColorResolverRegistry {
    private static final List<class_6539> RESOLVERS = new ArrayList<>();

    private ColorResolverRegistry() {
    }

    public static void register(class_6539 resolver) {
        RESOLVERS.add(resolver);
    }

    /** The registered resolvers (the host's part). */
    public static List<class_6539> resolvers() {
        return RESOLVERS;
    }
}
