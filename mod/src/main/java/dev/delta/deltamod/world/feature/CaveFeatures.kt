/*
 * Registers each cave feature once, when the CaveFeatures object is first initialized, and stores
 * in each field the value register returns. The booleans passed to CaveSpikeFeature are the only
 * thing separating the three spike entries in this code.
 */
package dev.delta.deltamod.world.feature

import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_7923

object CaveFeatures {
    val SULFUR_SPIKE: CaveSpikeFeature = register(
        "sulfur_spike",
        CaveSpikeFeature(false, false),
    )
    val SULFUR_SPIKE_CLUSTER: CaveSpikeFeature = register(
        "sulfur_spike_cluster",
        CaveSpikeFeature(false, true),
    )
    val ICICLE_CLUSTER: CaveSpikeFeature = register(
        "icicle_cluster",
        CaveSpikeFeature(true, true),
    )
    val LARGE_ICICLE: LargeCaveIcicleFeature = register(
        "large_icicle", LargeCaveIcicleFeature(),
    )
    val SULFUR_POOL: SulfurCavePoolFeature = register(
        "sulfur_pool", SulfurCavePoolFeature(),
    )
    val SULFUR_SPRING: SulfurSpringFeature = register(
        "sulfur_spring", SulfurSpringFeature(),
    )
    val ICE_CREVASSE: IceCaveCrevasseFeature = register(
        "ice_crevasse", IceCaveCrevasseFeature(),
    )
    val SEQUENCE: CaveSequenceFeature = register("sequence", CaveSequenceFeature())

    /**
     * The body is empty on purpose: calling it forces the object to initialize, which runs every
     * registration above in declaration order.
     */
    fun init() {}

    /**
     * Pairs the feature with an identifier built from "delta" and the given name, and returns it
     * typed as T so each field keeps its concrete feature type.
     */
    private fun <T : class_3031<*>> register(name: String, feature: T): T {
        return class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", name), feature)
    }
}
