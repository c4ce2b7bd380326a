/*
 * registers the codec-backed types for the poplar trunk, poplar foliage and shelf mushroom
 * decoration under the delta namespace, each into its registry as the object's fields initialize.
 */
package dev.delta.deltamod.world.feature

import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_4648
import net.minecraft.class_4663
import net.minecraft.class_5142
import net.minecraft.class_7923

/** Registers the poplar trunk and foliage placers and the shelf mushroom decorator; init() forces the object to load. */
object TreePlacers {
    /**
     * each type wraps the class's CODEC, so configs naming delta:poplar_trunk_placer and the other
     * ids decode into these classes.
     */
    val POPLAR_TRUNK_PLACER: class_5142<PoplarTrunkPlacer> = class_2378.method_10230(
        class_7923.field_41151,
        class_2960.method_60655("delta", "poplar_trunk_placer"),
        class_5142(PoplarTrunkPlacer.CODEC)
    )

    val POPLAR_FOLIAGE_PLACER: class_4648<PoplarFoliagePlacer> = class_2378.method_10230(
        class_7923.field_41150,
        class_2960.method_60655("delta", "poplar_foliage_placer"),
        class_4648(PoplarFoliagePlacer.CODEC)
    )

    val SHELF_MUSHROOM_DECORATOR: class_4663<ShelfMushroomDecorator> = class_2378.method_10230(
        class_7923.field_41153,
        class_2960.method_60655("delta", "shelf_mushroom"),
        class_4663(ShelfMushroomDecorator.CODEC)
    )

    fun init() {}
}
