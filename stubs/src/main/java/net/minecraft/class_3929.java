// Stand-in for Minecraft's class_3929 (the client's menu screens by menu type): only the members
// this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> SCREENS = new HashMap<>();

    private class_3929() {
    }

    /** Registers the screen a menu type opens with. */
    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /** Opens the screen of a menu the server opened: the menu is built from its type, made the player's open menu and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends class_1703> void method_17541(class_3917<T> type, class_310 client, int syncId, class_2561 title) {
        class_3930<T, ?> factory = (class_3930<T, ?>) SCREENS.get(type);
        if (factory == null) return;
        T menu = type.method_17407(syncId, client.field_1724.method_31548());
        client.field_1724.field_7512 = menu;
        client.method_1507(factory.create(menu, client.field_1724.method_31548(), title));
    }

    /** Builds a screen for a menu. */
    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T menu, class_1661 inventory, class_2561 title);
    }
}
