/*
 * Defines a thin lily pad block that copies the settings of class_2246.field_10588 with
 * method_9634 applied, and keeps one FACING property for the face it was clicked onto. Placement
 * stores the clicked face, and the outline lookup picks the pad lying against the opposite side.
 * Rotation and mirroring only rewrite FACING, and the survival check tests the neighbour the pad
 * rests on. The pad boxes are per-instance fields declared at the end of the class.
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

/**
 * Deep-sea lily anchored to whatever face it's placed on (floor / wall / ceiling), using plain
 * FACING.
 */
class DeepSeaLilyBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_10588).method_9634(),
), DittoBlock {

    /**
     * Only the default state is returned, so FACING is not carried over.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10588.method_9564()

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(class_2741.field_12525)
    }

    override fun method_9530(
        blockState: class_2680, blockGetter: class_1922, blockPos: class_2338, collisionContext: class_3726,
    ): class_265 {
        // The when lists all six directions, so it is exhaustive without an else branch.
        return when (blockState.method_11654(class_2741.field_12525)) {
            class_2350.field_11033 -> downShape
            class_2350.field_11043 -> northShape
            class_2350.field_11035 -> southShape
            class_2350.field_11034 -> eastShape
            class_2350.field_11039 -> westShape
            class_2350.field_11036 -> upShape
        }
    }

    // Place on the clicked face: FACING = the face clicked (UP = floor, DOWN = ceiling, else wall).
    override fun method_9605(blockPlaceContext: class_1750): class_2680 {
        return method_9564().method_11657(class_2741.field_12525, blockPlaceContext.method_8038())
    }

    override fun method_9598(blockState: class_2680, rotation: class_2470): class_2680 =
        blockState.method_11657(class_2741.field_12525, rotation.method_10503(blockState.method_11654(class_2741.field_12525)))

    override fun method_9569(blockState: class_2680, mirror: class_2415): class_2680 =
        blockState.method_26186(mirror.method_10345(blockState.method_11654(class_2741.field_12525)))

    // The lily needs a sturdy surface on its anchored face (the face opposite FACING).
    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val facing = blockState.method_11654(class_2741.field_12525)
        // Example: a WEST-facing lily gets support = pos offset EAST, and it passes only if that
        // block's WEST face is sturdy.
        val support = blockPos.method_10093(facing.method_10153())
        return levelReader.method_8320(support).method_26206(levelReader, support, facing)
    }

    // A thin pad lying against each anchor face.
    private val upShape: class_265 = method_9541(2.0, 0.0, 2.0, 14.0, 1.0, 14.0)
    /**
     * Each pad is 12 by 12 pixels and 1 pixel thick. The ceiling pad sits at y 15 to 16, against
     * the block above.
     */
    private val downShape: class_265 = method_9541(2.0, 15.0, 2.0, 14.0, 16.0, 14.0)
    private val northShape: class_265 = method_9541(2.0, 2.0, 15.0, 14.0, 14.0, 16.0)
    private val southShape: class_265 = method_9541(2.0, 2.0, 0.0, 14.0, 14.0, 1.0)
    private val eastShape: class_265 = method_9541(0.0, 2.0, 2.0, 1.0, 14.0, 14.0)
    private val westShape: class_265 = method_9541(15.0, 2.0, 2.0, 16.0, 14.0, 14.0)
}
