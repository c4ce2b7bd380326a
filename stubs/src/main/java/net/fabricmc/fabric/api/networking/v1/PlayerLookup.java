// Stand-in for Fabric API's PlayerLookup: only the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The players that see the entity: every other player in its server world (the stand-in world has no view distance). */
    public static Collection<class_3222> tracking(class_1297 entity) {
        if (!(entity.method_37908() instanceof class_3218 world)) return List.of();
        return world.method_18456().stream().filter(player -> player != entity).toList();
    }

    /** The players that see the chunk: every player in the server world (the stand-in world has no view distance). */
    public static Collection<class_3222> tracking(class_3218 world, net.minecraft.class_1923 chunk) {
        return world.method_18456();
    }
}
