/*
 * Defines a crystal block that copies the settings of vanilla field_27163 and keeps a facing
 * property, field_12525. Placement sets the facing from the clicked face, and rotate and mirror
 * transform it. The outline box and the survival check both follow from that facing. The
 * DittoBlock mapping returns the vanilla block with the same facing.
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

class BuddingCrystalBlock : class_2248(class_4970.class_2251.method_9630(class_2246.field_27163)), DittoBlock {
    /**
     * Boxes are in sixteenths of a block. Each is a 10×10 base 4 deep, set against the face
     * opposite the facing, so facing up sits on the floor at y 0 to 4 and facing north hugs z 12
     * to 16.
     */
    val upAabb: class_265 = method_9541(3.0, 0.0, 3.0, 13.0, 4.0, 13.0)
    val downAabb: class_265 = method_9541(3.0, 12.0, 3.0, 13.0, 16.0, 13.0)
    val northAabb: class_265 = method_9541(3.0, 3.0, 12.0, 13.0, 13.0, 16.0)
    val southAabb: class_265 = method_9541(3.0, 3.0, 0.0, 13.0, 13.0, 4.0)
    val eastAabb: class_265 = method_9541(0.0, 3.0, 3.0, 4.0, 13.0, 13.0)
    val westAabb: class_265 = method_9541(12.0, 3.0, 3.0, 16.0, 13.0, 13.0)

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_27163.method_9564().method_11657(class_2741.field_12525, state.method_11654(class_2741.field_12525))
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
        val direction = blockState.method_11654(class_2741.field_12525)
        // The when covers all six directions, so no else branch is needed.
        return when (direction) {
            class_2350.field_11043 -> northAabb
            class_2350.field_11035 -> southAabb
            class_2350.field_11034 -> eastAabb
            class_2350.field_11039 -> westAabb
            class_2350.field_11033 -> downAabb
            class_2350.field_11036 -> upAabb
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680 {
        // The facing is the face that was clicked, so the crystal points away from the surface it
        // was placed on.
        return this.method_9564().method_11657(class_2741.field_12525, blockPlaceContext.method_8038())
    }

    override fun method_9598(blockState: class_2680, rotation: class_2470): class_2680 {
        val direction = blockState.method_11654(class_2741.field_12525)
        return blockState.method_11657(class_2741.field_12525, rotation.method_10503(direction))
    }

    override fun method_9569(blockState: class_2680, mirror: class_2415): class_2680 {
        val direction = blockState.method_11654(class_2741.field_12525)
        // Mirroring is applied through the rotation the mirror gives for the current facing, via
        // method_26186.
        return blockState.method_26186(mirror.method_10345(direction))
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val direction = blockState.method_11654(class_5542.field_27087)
        // The support is one step against the facing. For example, facing up checks the block
        // below, whose face toward this block must pass method_26206 for the block to survive.
        val blockPos2 = blockPos.method_10093(direction.method_10153())
        return levelReader.method_8320(blockPos2).method_26206(levelReader, blockPos2, direction)
    }
}
