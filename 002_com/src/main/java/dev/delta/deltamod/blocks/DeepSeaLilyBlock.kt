/*
 * Defines a block that stores a class_2350 value under class_2741.field_12525, taken from
 * blockPlaceContext.method_8038() at placement and carried through rotation and mirror.
 * method_9530 turns the value into a 12 by 12 plate, one unit thick, against one face of the cell.
 * method_9558 asks the neighbour found from the same value whether it gives method_26206 support.
 * getVanillaBlockState returns the plain default state of class_2246.field_10588 and does not copy
 * the stored value.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1750
import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_3726
import net.minecraft.class_4538
import net.minecraft.class_4970

class DeepSeaLilyBlock : class_2248(class_4970.class_2251.method_9630(class_2246.field_10588).method_9634()), DittoBlock {

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10588.method_9564()
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(class_2741.field_12525)
    }

    override fun method_9530(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338,
        collisionContext: class_3726
    ): class_265 {
        // Each value picks the plate on the face opposite its name: field_11036 gives upShape at y
        // 0 to 1, and field_11033 gives downShape at y 15 to 16.
        return when (blockState.method_11654(class_2741.field_12525)) {
            class_2350.field_11033 -> downShape
            class_2350.field_11043 -> northShape
            class_2350.field_11035 -> southShape
            class_2350.field_11034 -> eastShape
            class_2350.field_11039 -> westShape
            class_2350.field_11036 -> upShape
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680 {
        return method_9564().method_11657(class_2741.field_12525, blockPlaceContext.method_8038())
    }

    override fun method_9598(blockState: class_2680, rotation: class_2470): class_2680 {
        return blockState.method_11657(
            class_2741.field_12525, rotation.method_10503(blockState.method_11654(class_2741.field_12525)))
    }

    override fun method_9569(blockState: class_2680, mirror: class_2415): class_2680 {
        return blockState.method_26186(mirror.method_10345(blockState.method_11654(class_2741.field_12525)))
    }

    // The lily needs a sturdy face on the block it is attached to
    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val dir = blockState.method_11654(class_2741.field_12525)
        // The neighbour is blockPos stepped by dir.method_10153(), so the side checked follows the
        // same stored value that chooses the plate.
        val neighborPos = blockPos.method_10093(dir.method_10153())
        return levelReader.method_8320(neighborPos).method_26206(levelReader, neighborPos, dir)
    }

    /**
     * All six plates span 2 to 14 on two axes and are 1 thick on the third, touching either 0 or
     * 16 on that axis.
     */
    private val upShape: class_265 = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 1.0, 14.0)
    private val downShape: class_265 = class_2248.method_9541(2.0, 15.0, 2.0, 14.0, 16.0, 14.0)
    private val northShape: class_265 = class_2248.method_9541(2.0, 2.0, 15.0, 14.0, 14.0, 16.0)
    private val southShape: class_265 = class_2248.method_9541(2.0, 2.0, 0.0, 14.0, 14.0, 1.0)
    private val eastShape: class_265 = class_2248.method_9541(0.0, 2.0, 2.0, 1.0, 14.0, 14.0)
    private val westShape: class_265 = class_2248.method_9541(15.0, 2.0, 2.0, 16.0, 14.0, 14.0)
}
