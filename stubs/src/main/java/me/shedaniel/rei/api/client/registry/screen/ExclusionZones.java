// Stand-in for REI's ExclusionZones (the areas of screens REI keeps its overlay out of): only the
// members this mod calls. It keeps the providers by screen class.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import me.shedaniel.math.Rectangle;

public class ExclusionZones {
    /** Gives the excluded areas of a live screen. */
    @FunctionalInterface
    public interface ExclusionZonesProvider<T> {
        Collection<Rectangle> provide(T screen);
    }

    private final Map<Class<?>, List<ExclusionZonesProvider<?>>> providers = new LinkedHashMap<>();

    public <T> void register(Class<T> screenClass, ExclusionZonesProvider<T> provider) {
        providers.computeIfAbsent(screenClass, key -> new ArrayList<>()).add(provider);
    }

    /** The excluded areas of the screen: those of the providers registered for its class. */
    @SuppressWarnings("unchecked")
    public List<Rectangle> getExclusionZones(Object screen) {
        List<Rectangle> zones = new ArrayList<>();
        for (ExclusionZonesProvider<?> provider : providers.getOrDefault(screen.getClass(), List.of())) {
            zones.addAll(((ExclusionZonesProvider<Object>) provider).provide(screen));
        }
        return zones;
    }
}
