/*
 * A wooden shelf that faces the player who placed it and holds items in its ShelfBlockEntity.
 * Players without the client see the fallback block (the planks it is made of).
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.ShelfBlockEntity
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_1750
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2753
import net.minecraft.class_4970

class ShelfBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2248(properties), class_2343, DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    init {
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING)
    }

    // The shelf's front looks back at the player placing it.
    override fun method_9605(context: class_1750): class_2680 =
        method_9564().method_11657(FACING, context.method_8042().method_10153())

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = ShelfBlockEntity(pos, state)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]

    companion object {
        val FACING: class_2753 = class_2741.field_12481
    }
}
