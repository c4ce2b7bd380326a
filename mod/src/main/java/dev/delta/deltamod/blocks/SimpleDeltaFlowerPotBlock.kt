/*
 * Extends class_2362 with a content block and answers getVanillaBlockState by looking the state up
 * in a FallbackStates built once from this block and the fallback.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2362
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaFlowerPotBlock(
    content: class_2248,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2362(content, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
