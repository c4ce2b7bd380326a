// Stand-in for Fabric API's ScreenMouseEvents: only the members this mod calls. A listener that
// returns false keeps the click or release from the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

/**
 * Gives each screen its own click, release and scroll events, made on first request and kept in
 * weak maps keyed by the screen. Each invoker returns false at the first listener that refuses;
 * otherwise, including with no listeners, it returns true.
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseRelease>> ALLOW_RELEASE = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseScroll>> ALLOW_SCROLL = new WeakHashMap<>();

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class, ls -> (sc, x, y, b) -> {
            for (AllowMouseClick l : ls) if (!l.allowMouseClick(sc, x, y, b)) return false;
            return true;
        }));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return ALLOW_RELEASE.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseRelease.class, ls -> (sc, x, y, b) -> {
            for (AllowMouseRelease l : ls) if (!l.allowMouseRelease(sc, x, y, b)) return false;
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return ALLOW_SCROLL.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseScroll.class, ls -> (sc, x, y, h, v) -> {
            for (AllowMouseScroll l : ls) if (!l.allowMouseScroll(sc, x, y, h, v)) return false;
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
