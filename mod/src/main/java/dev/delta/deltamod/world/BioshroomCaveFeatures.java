/*
 * Registers the bioshroom cave feature under its biome's name plus _features.
 */
package dev.delta.deltamod.world;

import dev.delta.deltamod.world.expansion.BioshroomCaveFeature;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class BioshroomCaveFeatures {
    private BioshroomCaveFeatures() {
    }

    /** Runs once at start, before the feature registry is frozen. */
    public static void init() {
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "bioshroom_caves_features"), new BioshroomCaveFeature());
    }
}
