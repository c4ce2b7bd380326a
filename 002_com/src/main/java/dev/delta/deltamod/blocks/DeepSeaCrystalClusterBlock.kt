/*
 * Defines a block whose state stores one class_2350 value under class_2741.field_12525 and uses it
 * to pick one of six boxes. method_9605 takes the value from blockPlaceContext.method_8038().
 * method_9598 and method_9569 pass it through the rotation or mirror. method_9530 turns it into a
 * box. getVanillaBlockState copies the value onto the default state of class_2246.field_27162, the
 * same block whose settings the constructor copies.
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
import net.minecraft.class_5542

class DeepSeaCrystalClusterBlock : class_2248(class_4970.class_2251.method_9630(class_2246.field_27162)), DittoBlock {

    /**
     * Each box is 10 by 10 across and 5 deep, and sits against one face of the 0 to 16 cell;
     * upAabb spans y 0 to 5.
     */
    val upAabb: class_265 = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 5.0, 13.0)
    /**
     * The other boxes follow the same pattern: downAabb spans y 11 to 16, northAabb z 11 to 16,
     * southAabb z 0 to 5, eastAabb x 0 to 5 and westAabb x 11 to 16.
     */
    val downAabb: class_265 = class_2248.method_9541(3.0, 11.0, 3.0, 13.0, 16.0, 13.0)
    val northAabb: class_265 = class_2248.method_9541(3.0, 3.0, 11.0, 13.0, 13.0, 16.0)
    val southAabb: class_265 = class_2248.method_9541(3.0, 3.0, 0.0, 13.0, 13.0, 5.0)
    val eastAabb: class_265 = class_2248.method_9541(0.0, 3.0, 3.0, 5.0, 13.0, 13.0)
    val westAabb: class_265 = class_2248.method_9541(11.0, 3.0, 3.0, 16.0, 13.0, 13.0)

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_27162.method_9564()
            .method_11657(class_2741.field_12525, state.method_11654(class_2741.field_12525))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(class_2741.field_12525)
    }

    override fun method_9530(
        blockState: class_2680,
        blockGetter: class_1922?,
        blockPos: class_2338?,
        collisionContext: class_3726?
    ): class_265 {
        // Each stored value selects the box against the face opposite its name; for example,
        // field_11043 gives northAabb at z 11 to 16. Any value not matched falls back to upAabb.
        return when (blockState.method_11654(class_2741.field_12525) as class_2350) {
            class_2350.field_11043 -> northAabb
            class_2350.field_11035 -> southAabb
            class_2350.field_11034 -> eastAabb
            class_2350.field_11039 -> westAabb
            class_2350.field_11033 -> downAabb
            class_2350.field_11036 -> upAabb
            else -> upAabb
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680 {
        return method_9564().method_11657(class_2741.field_12525, blockPlaceContext.method_8038())
    }

    override fun method_9598(blockState: class_2680, rotation: class_2470): class_2680 {
        return blockState.method_11657(
            class_2741.field_12525, rotation.method_10503(blockState.method_11654(class_2741.field_12525) as class_2350)) as class_2680
    }

    override fun method_9569(blockState: class_2680, mirror: class_2415): class_2680 {
        return blockState.method_26186(mirror.method_10345(blockState.method_11654(class_2741.field_12525) as class_2350))
    }

    // The cluster needs a sturdy face on the block it is attached to
    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val dir = blockState.method_11654(class_5542.field_27087) as class_2350
        // The neighbour checked is blockPos stepped by dir.method_10153(), and the block's answer
        // is that neighbour's method_26206 result for dir.
        val neighborPos = blockPos.method_10093(dir.method_10153())
        return levelReader.method_8320(neighborPos).method_26206(levelReader, neighborPos, dir)
    }
}
