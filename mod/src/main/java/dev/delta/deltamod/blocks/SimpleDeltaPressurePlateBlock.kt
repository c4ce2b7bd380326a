/*
 * Extends class_2440 with the fixed argument class_8177.field_42823, so only properties and
 * fallback vary; getVanillaBlockState maps states through a FallbackStates built from this block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2440
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_8177

class SimpleDeltaPressurePlateBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2440(class_8177.field_42823, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
