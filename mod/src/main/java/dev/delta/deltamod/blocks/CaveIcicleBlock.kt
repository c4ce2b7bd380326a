/*
 * Defines an icicle block that builds on CaveSpeleothemBlock. It has its own sound and map colour,
 * icy set to true, and an extra boolean property, field_12493. The property defaults to false and
 * is set during placement from whether the supporting block is another icicle.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds
import net.minecraft.class_1750
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_3620
import net.minecraft.class_4970

class CaveIcicleBlock : CaveSpeleothemBlock(
    class_4970.class_2251.method_9630(class_2246.field_28048)
        .method_9632(0.5f)
        .method_9626(DeltaSounds.ICICLE)
        .method_31710(class_3620.field_16024)
        .method_49229(class_4970.class_2250.field_10656)
) {
    init {
        method_9590(method_9564().method_11657(class_2741.field_12493, false))
    }

    override val icy: Boolean
        get() = true

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        // The parent's properties must be added too, because placement reads TIP_DIRECTION.
        super.method_9515(builder)
        builder.method_11667(class_2741.field_12493)
    }

    override fun method_9605(context: class_1750): class_2680? {
        // If the parent refuses placement, null is passed on and the icicle is not placed.
        val state = super.method_9605(context) ?: return null
        // Only the icicle touching a non-icicle block counts as attached
        val support = context.method_8045().method_8320(
            context.method_8037().method_10093(state.method_11654(TIP_DIRECTION).method_10153())
        )
        return state.method_11657(class_2741.field_12493, !support.method_27852(this))
    }
}
