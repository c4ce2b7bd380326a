// Stand-in for Fabric API's ParticleFactoryRegistry: keeps each particle type's factory; the host
// makes particles through them.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Keeps one factory per particle type, and create builds a particle straight from it; a pending
 * factory is asked for a new factory on every call, whereas Fabric API calls it when particle
 * sprites load.
 */
public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();

    private final Map<class_2396<?>, Object> factories = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {
    }

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends class_2394> void register(class_2396<T> type, class_707<T> factory) {
        factories.put(type, factory);
    }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
    }

    /** Makes a particle of the type with its factory, the sprites given to a pending one (the host's part). */
    @SuppressWarnings("unchecked")
    public <T extends class_2394> class_703 create(class_2396<T> type, T options, FabricSpriteProvider sprites, class_638 world,
                                                   double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        Object factory = factories.get(type);
        if (factory == null) return null;
        class_707<T> made = factory instanceof PendingParticleFactory<?> pending ? ((PendingParticleFactory<T>) pending).create(sprites) : (class_707<T>) factory;
        return made.method_3090(options, world, x, y, z, velocityX, velocityY, velocityZ);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }
}
