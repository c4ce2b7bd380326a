/*
 * Defines a block that must hang beneath cyclone leaves or flowering cyclone leaves, and turns
 * into the default of field_10124 when method_9559 finds that support gone. Its settings are
 * copied from a vanilla block with method_9634 added, and that block's default state is handed to
 * SimpleDeltaBlock.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_10
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_4538
import net.minecraft.class_4970

class CycloneFlowerBulbBlock : SimpleDeltaBlock(
    class_4970.class_2251.method_9630(class_2246.field_10503)
        .method_9634(),
    class_2246.field_10503.method_9564(),
) {
    override fun method_9516(blockState: class_2680, pathComputationType: class_10): Boolean {
        // For path type field_51 the answer is true whenever field_23159 is false. Every other
        // case defers to the parent.
        return if (pathComputationType == class_10.field_51 && !field_23159) {
            true
        } else {
            super.method_9516(blockState, pathComputationType)
        }
    }

    override fun method_9559(
        blockState: class_2680,
        direction: class_2350,
        blockState2: class_2680,
        levelAccessor: class_1936,
        blockPos: class_2338,
        blockPos2: class_2338
    ): class_2680 {
        // Whatever the update direction, a failed placement check swaps this block for the default
        // of field_10124.
        return if (!blockState.method_26184(levelAccessor, blockPos)) {
            class_2246.field_10124.method_9564()
        } else {
            super.method_9559(blockState, direction, blockState2, levelAccessor, blockPos, blockPos2)
        }
    }

    override fun method_9579(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
        return true
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        // Hangs only from cyclone leaves
        val above = levelReader.method_8320(blockPos.method_10084())
        // Any other block above, air included, fails the check.
        return above.method_27852(DeltaBlocks.CYCLONE_LEAVES)
                || above.method_27852(DeltaBlocks.FLOWERING_CYCLONE_LEAVES)
    }
}
