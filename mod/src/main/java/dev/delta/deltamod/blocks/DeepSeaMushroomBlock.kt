/*
 * Defines a small block built through SimpleDeltaBlock from the settings and default state of
 * class_2246.field_10559. It has one fixed box, and its placement check looks only at the block at
 * blockPos.method_10074().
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

class DeepSeaMushroomBlock : SimpleDeltaBlock(
    class_4970.class_2251.method_9630(class_2246.field_10559),
    class_2246.field_10559.method_9564(),
) {

    override fun method_9530(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338, collisionContext: class_3726): class_265 {
        return SHAPE
    }

    // Only grows on deep sea ground blocks
    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        // Returns true if that block is any one of the four listed DeltaBlocks entries; every
        // other block gives false.
        val blockBelow = levelReader.method_8320(blockPos.method_10074())
        return (blockBelow.method_27852(DeltaBlocks.DEEP_SEA_BLOCK)
            || blockBelow.method_27852(DeltaBlocks.DEEP_SEA_MOSS_BLOCK)
            || blockBelow.method_27852(DeltaBlocks.GLOWING_DEEP_SEA_MOSS_BLOCK)
            || blockBelow.method_27852(DeltaBlocks.DEEP_SEA_COBBLESTONE))
    }

    companion object {
        /**
         * A 6 by 6 by 6 cube centred on x and z (5 to 11) that starts at y 0, shared by every
         * instance.
         */
        val SHAPE: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 6.0, 11.0)
    }
}
