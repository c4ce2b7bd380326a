/*
 * Extends class_3749 as an open class and answers getVanillaBlockState by indexing a
 * FallbackStates built once from this block and the given fallback block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_3749
import net.minecraft.class_4970

open class SimpleDeltaLanternBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_3749(properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
