/*
 * A block whose shape is a 4-wide panel in one of two orientations, chosen by AXIS. Through
 * DittoBlock, it reports a class_2246.field_10316 state with the same axis value.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2423
import net.minecraft.class_2464
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2754
import net.minecraft.class_3726
import net.minecraft.class_4970

class UltraPortalBlock(properties: class_4970.class_2251) : class_2248(properties), DittoBlock {
    init {
        // AXIS must be among the properties added in method_9515 for method_11657 to accept it.
        // New states default to field_11048 and so to X_SHAPE.
        method_9590(field_10647.method_11664().method_11657(AXIS, class_2350.class_2351.field_11048))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(AXIS)
    }

    override fun method_9604(state: class_2680): class_2464 = class_2464.field_11455

    /**
     * Every AXIS value other than field_11048 gets Z_SHAPE, not only the one it is named for.
     */
    override fun method_9530(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726
    ): class_265 = if (state.method_11654(AXIS) == class_2350.class_2351.field_11048) X_SHAPE else Z_SHAPE

    /**
     * AXIS is the shared class_2741.field_12529, so its value goes into class_2423.field_11310
     * unchanged.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_10316.method_9564()
            .method_11657(class_2423.field_11310, state.method_11654(AXIS))

    companion object {
        @JvmField
        val AXIS: class_2754<class_2350.class_2351> = class_2741.field_12529

        // Covers the full 0 to 16 range on the first two coordinates and 6 to 10 on the third, a
        // panel centred in the block. Z_SHAPE swaps the first and third coordinates.
        private val X_SHAPE = class_2248.method_9541(0.0, 0.0, 6.0, 16.0, 16.0, 10.0)
        private val Z_SHAPE = class_2248.method_9541(6.0, 0.0, 0.0, 10.0, 16.0, 16.0)
    }
}
