/*
 * A block built from class_2246.field_10559's settings and default state through SimpleDeltaBlock.
 * It has one fixed outline for every state and a survival check that looks only at the block
 * beneath it.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_3726
import net.minecraft.class_4538
import net.minecraft.class_4970

/** Small mushroom that survives only on bloom dirt or bloom grass. */
class BloomshroomBlock : SimpleDeltaBlock(
    class_4970.class_2251.method_9630(class_2246.field_10559),
    class_2246.field_10559.method_9564(),
) {
    /**
     * The blockState argument is ignored, so every state gets the same SHAPE.
     */
    override fun method_9530(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338,
        collisionContext: class_3726,
    ): class_265 = SHAPE

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        // method_10074 gives the position below, and that single block is the only one tested with
        // method_27852.
        val below = levelReader.method_8320(blockPos.method_10074())
        return below.method_27852(DeltaBlocks.BLOOM_DIRT) || below.method_27852(DeltaBlocks.BLOOM_GRASS_BLOCK)
    }

    companion object {
        /**
         * Spans 5 to 11 on x and z and 0 to 6 on y: a 6 by 6 by 6 box centered at 8 on x and z and
         * resting on y 0.
         */
        val SHAPE: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 6.0, 11.0)
    }
}
