// Stand-in for Fabric API's ClientLoginConnectionEvents: only the members this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_635;

public final class ClientLoginConnectionEvents {
    private ClientLoginConnectionEvents() {
    }

    public static final Event<Init> INIT = EventFactory.createArrayBacked(Init.class, ls -> (h, c) -> {
        for (Init l : ls) l.onLoginStart(h, c);
    });

    @FunctionalInterface
    public interface Init {
        void onLoginStart(class_635 handler, class_310 client);
    }
}
