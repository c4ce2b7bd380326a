/*
 * Registers the redwood cave grove feature under its biome's name plus _features, once for the dense
 * redwood cave and once, sparse, for the sparse redwood caves.
 */
package dev.delta.deltamod.world;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class RedwoodCaveFeatures {
    private RedwoodCaveFeatures() {
    }

    /** Runs once at start, before the feature registry is frozen. */
    public static void init() {
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "redwood_cave_features"), new RedwoodCaveGroveFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "sparse_redwood_caves_features"), new RedwoodCaveGroveFeature(true));
    }
}
