/*
 * A plant that stands on the ground: extends class_2261 with properties; getVanillaBlockState
 * translates each state through a FallbackStates that this block builds once around its fallback
 * block.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_2248
import net.minecraft.class_2261
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaPlantBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2261(properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)
    private val codec: MapCodec<SimpleDeltaPlantBlock> = method_54094 { SimpleDeltaPlantBlock(it, fallback) }

    override fun method_53969(): MapCodec<out class_2261> = codec

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
