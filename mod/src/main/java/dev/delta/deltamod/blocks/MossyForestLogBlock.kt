/*
 * Defines a directional block whose facing, stored in field_10927, is set at placement to the
 * reverse of the side given by the placement context, defaulting to field_11036. Through
 * DittoBlock it maps to a field_10431 log whose axis is taken from that facing, and CODEC rebuilds
 * it through the no-argument constructor.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec
import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1750
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2318
import net.minecraft.class_2350
import net.minecraft.class_2465
import net.minecraft.class_2498
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2766
import net.minecraft.class_4970

class MossyForestLogBlock : class_2318(
    class_4970.class_2251.method_9637().method_51368(class_2766.field_12651).method_9632(2.0f).method_9626(class_2498.field_11547).method_50013()
), DittoBlock {
    init {
        method_9590(field_10647.method_11664().method_11657(field_10927, class_2350.field_11036) as class_2680?)
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680 {
        // Example: if method_7715 returns east, facing becomes west, and getVanillaBlockState then
        // gives a log on the X axis.
        return method_9564().method_11657(field_10927, blockPlaceContext.method_7715().method_10153())
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(field_10927)
    }

    override fun method_53969(): MapCodec<out class_2318>? {
        return CODEC
    }

    // Shown as a log whose axis follows this block's facing.
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Only the axis survives the mapping, so a facing and its opposite give the same log
        // state.
        return class_2246.field_10431.method_9564()
            .method_11657(class_2465.field_11459, state.method_11654(field_10927).method_10166())
    }

    companion object {
        /**
         * The factory ignores the settings it receives and calls the no-argument constructor, so
         * each decoded instance uses the settings fixed in the class header.
         */
        val CODEC: MapCodec<MossyForestLogBlock> = class_2318.method_54094 { MossyForestLogBlock() }
    }
}
