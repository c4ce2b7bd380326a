/*
 * Registers DeltaFeature under the id "structure", along with crystal and moss carpet features,
 * all in the "delta" namespace when the object initializes. Calling init triggers that
 * initialization. Unlike in CaveFeatures, register is public here.
 */
package dev.delta.deltamod.world.feature

import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_7923

object DeltaFeatures {
    val DELTA_FEATURE: DeltaFeature = register("structure", DeltaFeature())

    val POINTED_CRYSTAL: PointedCrystalFeature = register("pointed_crystal", PointedCrystalFeature())
    val LARGE_POINTED_CRYSTAL: LargePointedCrystalFeature = register("large_pointed_crystal", LargePointedCrystalFeature())
    val POINTED_CRYSTAL_CLUSTER: CrystalClusterFeature = register("pointed_crystal_cluster", CrystalClusterFeature())
    val MOSSY_CARPET: MossyCarpetFeature = register("mossy_carpet", MossyCarpetFeature())

    fun init() {}

    fun <T : class_3031<*>> register(id: String, feature: T): T {
        return class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", id), feature)
    }
}
