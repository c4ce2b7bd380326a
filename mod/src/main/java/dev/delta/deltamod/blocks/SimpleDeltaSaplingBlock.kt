/*
 * Extends class_2473 with a caller-supplied class_8813 grower; getVanillaBlockState hands each
 * state to a FallbackStates created once, at construction, from this block and fallback.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2473
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_8813

class SimpleDeltaSaplingBlock(
    grower: class_8813,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2473(grower, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
