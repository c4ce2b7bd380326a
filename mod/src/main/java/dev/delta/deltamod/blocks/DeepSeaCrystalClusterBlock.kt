/*
 * Defines a cluster block that copies the settings of class_2246.field_27162 and keeps one FACING
 * property naming the face it was placed against. Placement writes the clicked face into FACING.
 * The shape lookup, rotation and mirroring read FACING back, and the survival check uses the
 * opposite direction to find the supporting block. All six boxes are built once per instance in
 * sixteenths of a block, each pressed against the side the crystal grows from.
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

/**
 * Deep-sea crystal cluster: a floor/wall/ceiling block that anchors to the face it is placed on,
 * using plain FACING.
 */
class DeepSeaCrystalClusterBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_27162),
), DittoBlock {

    /**
     * Floor box: x and z span 3 to 13 and y spans 0 to 5, a 10 by 5 by 10 pixel cluster sitting on
     * the block below. The other five boxes are this box turned toward their anchor side.
     */
    val upAabb: class_265 = method_9541(3.0, 0.0, 3.0, 13.0, 5.0, 13.0)      // floor (UP)
    val downAabb: class_265 = method_9541(3.0, 11.0, 3.0, 13.0, 16.0, 13.0)  // ceiling (DOWN)
    val northAabb: class_265 = method_9541(3.0, 3.0, 11.0, 13.0, 13.0, 16.0) // wall, anchored +Z
    val southAabb: class_265 = method_9541(3.0, 3.0, 0.0, 13.0, 13.0, 5.0)   // wall, anchored -Z
    val eastAabb: class_265 = method_9541(0.0, 3.0, 3.0, 5.0, 13.0, 13.0)    // wall, anchored -X
    val westAabb: class_265 = method_9541(11.0, 3.0, 3.0, 16.0, 13.0, 13.0)  // wall, anchored +X

    // Vanilla stand-in state: the vanilla cluster with this block's FACING.
    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_27162.method_9564().method_11657(class_2741.field_12525, state.method_11654(class_2741.field_12525))

    /**
     * FACING has to be registered here, or reading or setting it on this block's states would
     * fail.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(class_2741.field_12525)
    }

    // Shape follows the placed facing (= the face it anchors on); default floor.
    override fun method_9530(
        blockState: class_2680, blockGetter: class_1922?, blockPos: class_2338?, collisionContext: class_3726?,
    ): class_265 {
        return when (blockState.method_11654(class_2741.field_12525)) {
            class_2350.field_11043 -> northAabb
            class_2350.field_11035 -> southAabb
            class_2350.field_11034 -> eastAabb
            class_2350.field_11039 -> westAabb
            class_2350.field_11033 -> downAabb
            class_2350.field_11036 -> upAabb
            else -> upAabb
        }
    }

    // Place on the clicked face: FACING = the face clicked (UP = floor, DOWN = ceiling, else a wall).
    override fun method_9605(blockPlaceContext: class_1750): class_2680 {
        return method_9564().method_11657(class_2741.field_12525, blockPlaceContext.method_8038())
    }

    override fun method_9598(blockState: class_2680, rotation: class_2470): class_2680 {
        return blockState.method_11657(class_2741.field_12525, rotation.method_10503(blockState.method_11654(class_2741.field_12525)))
    }

    /**
     * Mirroring turns the mirror into a rotation for the current FACING and applies it to the
     * state, so the state's rotation goes through method_9598 above.
     */
    override fun method_9569(blockState: class_2680, mirror: class_2415): class_2680 {
        return blockState.method_26186(mirror.method_10345(blockState.method_11654(class_2741.field_12525)))
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val facing = blockState.method_11654(class_5542.field_27087)
        // The support is the neighbour opposite FACING. A floor cluster (UP) checks the block
        // below and needs that block's UP face to be sturdy. A NORTH-facing cluster checks the
        // block to the south, which matches northAabb sitting against +Z.
        val support = blockPos.method_10093(facing.method_10153())
        return levelReader.method_8320(support).method_26206(levelReader, support, facing)
    }
}
