/*
 * Builds a bush from the settings of class_2246.field_10479, shows vanilla clients that block's
 * default state, and widens the placement check by an extra block set.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2261
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_4970

/**
 * A bush that can also be placed on any of [extraPlacementBlocks].
 */
class SimpleDeltaBushBlock(
    private val extraPlacementBlocks: Set<class_2248> = emptySet(),
) : class_2261(class_4970.class_2251.method_9630(class_2246.field_10479)), DittoBlock {

    /**
     * Ground passes when the inherited rule accepts it or its block matches any entry, so an empty
     * set keeps the inherited rule.
     */
    override fun method_9695(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
        return super.method_9695(blockState, blockGetter, blockPos) ||
            extraPlacementBlocks.any { blockState.method_27852(it) }
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10479.method_9564()
    }

    override fun method_53969(): MapCodec<out class_2261> {
        return CODEC
    }

    companion object {
        /**
         * Decoding always uses an empty set, so extra placement blocks are lost.
         */
        val CODEC = class_2261.method_54094 { SimpleDeltaBushBlock() }
    }
}
