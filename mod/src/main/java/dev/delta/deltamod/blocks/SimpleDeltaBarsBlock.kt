package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_2389

/**
 * Bars that vanilla clients see as [fallback]; the waxed copper bars and the base of the
 * weathering ones.
 */
open class SimpleDeltaBarsBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2389(properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
