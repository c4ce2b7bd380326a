/*
 * Registers the dazzling cave feature under its biome's name plus _features; its configuration's
 * small flag picks the small biome.
 */
package dev.delta.deltamod.world;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class DazzlingCaveFeatures {
    private DazzlingCaveFeatures() {
    }

    /** Runs once at start, before the feature registry is frozen. */
    public static void init() {
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "dazzling_cave_features"), new DazzlingCaveFeature());
    }
}
