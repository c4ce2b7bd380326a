/*
 * A sign hanging from a ceiling: extends class_7713 with a class_4719 type; getVanillaBlockState
 * translates each state through a FallbackStates that this block builds once around its fallback
 * block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4719
import net.minecraft.class_4970
import net.minecraft.class_7713

class SimpleDeltaCeilingHangingSignBlock(
    type: class_4719,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_7713(type, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
