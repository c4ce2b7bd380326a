// Stand-in for Fabric API's ScreenKeyboardEvents: only the members this mod calls. A listener that
// returns false keeps the key press from the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class, ls -> (sc, k, sca, m) -> {
            for (AllowKeyPress l : ls) if (!l.allowKeyPress(sc, k, sca, m)) return false;
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
