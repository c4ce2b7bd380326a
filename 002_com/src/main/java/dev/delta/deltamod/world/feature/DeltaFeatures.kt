/*
 * Registers each feature instance under a "delta" id when the object first initializes, so init
 * only has to touch the object once at startup for every property to hold a registered instance.
 */
package dev.delta.deltamod.world.feature

import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_7923

/** Custom worldgen features registered under the "delta" namespace. */
object DeltaFeatures {
    val DELTA_FEATURE: DeltaFeature = register("structure", DeltaFeature())

    val POINTED_CRYSTAL: PointedCrystalFeature = register("pointed_crystal", PointedCrystalFeature())

    val LARGE_POINTED_CRYSTAL: PointedCrystalFeature = register("large_pointed_crystal", PointedCrystalFeature())

    val POINTED_CRYSTAL_CLUSTER: CrystalClusterFeature = register("pointed_crystal_cluster", CrystalClusterFeature())

    fun init() {
        // Forces class initialization so the features above get registered
    }

    /**
     * Builds the id delta:<id>, registers the feature and returns the same object typed as T, so
     * each property keeps its concrete feature type.
     */
    fun <T : class_3031<*>> register(id: String, feature: T): T = class_2378.method_10230(
        class_7923.field_41144,
        class_2960.method_60655("delta", id),
        feature,
    )
}
