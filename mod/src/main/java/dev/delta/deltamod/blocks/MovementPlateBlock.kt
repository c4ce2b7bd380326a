/*
 * A block whose state holds a direction and two boolean flags, omnidirectional and invisible. The
 * constructor sets a default state, the builder override registers the three properties, and
 * placement replaces them with values from the placement context and from MovementPlateDefaults
 * for the placing player. The invisible flag chooses the value returned by method_9604.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.network.MovementPlateDefaults

import net.minecraft.class_1750
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2577
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2753
import net.minecraft.class_4970

class MovementPlateBlock(properties: class_4970.class_2251) : class_2577(properties), DittoBlock {
    companion object {
        val FACING: class_2753 = class_2741.field_12481
        val OMNIDIRECTIONAL: class_2746 = class_2746.method_11825("omnidirectional")
        val INVISIBLE: class_2746 = class_2746.method_11825("invisible")
    }

    init {
        // Default before any placement: FACING is field_11043 and both flags are false.
        method_9590(this.field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11043)
            .method_11657(OMNIDIRECTIONAL, false)
            .method_11657(INVISIBLE, false))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING, OMNIDIRECTIONAL, INVISIBLE)
    }

    override fun method_9605(context: class_1750): class_2680? {
        val player = context.method_8036()
        // With no player in the context, null is passed to MovementPlateDefaults.get.
        val playerUUID = player?.method_7334()?.id
        // Placement preferences of the placing player, if any
        val prefs = MovementPlateDefaults.get(playerUUID)
        return method_9564()
            .method_11657(FACING, context.method_8042())
            .method_11657(OMNIDIRECTIONAL, prefs.omnidirectional)
            .method_11657(INVISIBLE, prefs.invisible)
    }

    /**
     * When INVISIBLE is true this returns field_11455, otherwise field_11458.
     */
    override fun method_9604(state: class_2680): class_2464 = if (state.method_11654(INVISIBLE)) class_2464.field_11455 else class_2464.field_11458

    /**
     * The state argument is ignored, so facing and both flags are dropped and one fixed default
     * state comes back.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10446.method_9564()
}
