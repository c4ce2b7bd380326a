// Stand-in for Chest Tracker's ScreenBlacklist (screens Chest Tracker leaves alone): only the
// members this mod calls.
package red.jackf.chesttracker.api.gui;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ScreenBlacklist {
    private static final Set<Class<?>> SCREENS = new LinkedHashSet<>();

    private ScreenBlacklist() {
    }

    /** Adds screen classes to the blacklist. */
    public static void add(Class<?>... screens) {
        SCREENS.addAll(Set.of(screens));
    }

    /** Whether a screen class is on the blacklist (the host's part). */
    public static boolean contains(Class<?> screen) {
        return SCREENS.contains(screen);
    }
}
