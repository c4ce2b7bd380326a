// Stand-in for Fabric API's ClientConfigurationConnectionEvents: only the members this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_8674;

public final class ClientConfigurationConnectionEvents {
    private ClientConfigurationConnectionEvents() {
    }

    public static final Event<Init> INIT = EventFactory.createArrayBacked(Init.class, ls -> (h, c) -> {
        for (Init l : ls) l.onConfigurationInit(h, c);
    });

    public static final Event<Start> START = EventFactory.createArrayBacked(Start.class, ls -> (h, c) -> {
        for (Start l : ls) l.onConfigurationStart(h, c);
    });

    public static final Event<Complete> COMPLETE = EventFactory.createArrayBacked(Complete.class, ls -> (h, c) -> {
        for (Complete l : ls) l.onConfigurationComplete(h, c);
    });

    @FunctionalInterface
    public interface Init {
        void onConfigurationInit(class_8674 handler, class_310 client);
    }

    @FunctionalInterface
    public interface Start {
        void onConfigurationStart(class_8674 handler, class_310 client);
    }

    @FunctionalInterface
    public interface Complete {
        void onConfigurationComplete(class_8674 handler, class_310 client);
    }
}
