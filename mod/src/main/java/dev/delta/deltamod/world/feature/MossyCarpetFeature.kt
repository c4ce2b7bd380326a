/*
 * Places a pale moss carpet at the feature origin, but only if the carpet block's default state
 * passes its check against the world and origin.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.MossyCarpetBlock

import net.minecraft.class_3031
import net.minecraft.class_3111
import net.minecraft.class_5821

class MossyCarpetFeature : class_3031<class_3111>(class_3111.field_24893) {
    override fun method_13151(context: class_5821<class_3111>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        if (!DeltaBlocks.PALE_MOSS_CARPET.method_9564().method_26184(world, origin)) {
            return false
        }
        // This call is reached only after that check passes, so the method returns true only when
        // placeAt has run.
        MossyCarpetBlock.placeAt(
            world!!,
            origin!!,
            context.method_33654(),
            2,
        )
        return true
    }
}
