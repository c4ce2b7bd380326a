/*
 * Extends class_2527 with a class_2400 flame argument; getVanillaBlockState delegates every state
 * to one FallbackStates instance built from this block and the fallback passed in.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2400
import net.minecraft.class_2527
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaTorchBlock(
    flame: class_2400,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2527(flame, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
