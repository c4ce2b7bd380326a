// Stand-in for Fabric API's ServerChunkEvents: only the members this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * The load and unload invokers pass the world and chunk to each listener in registration order.
 */
public final class ServerChunkEvents {
    private ServerChunkEvents() {
    }

    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class, ls -> (w, c) -> {
        for (Load l : ls) l.onChunkLoad(w, c);
    });

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_3218 world, class_2818 chunk);
    }

    public static final Event<Unload> CHUNK_UNLOAD = EventFactory.createArrayBacked(Unload.class, ls -> (w, c) -> {
        for (Unload l : ls) l.onChunkUnload(w, c);
    });

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(class_3218 world, class_2818 chunk);
    }
}
