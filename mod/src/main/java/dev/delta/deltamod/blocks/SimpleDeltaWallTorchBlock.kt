/*
 * Extends class_2555 with a class_2400 flame argument and maps states to the fallback block by
 * indexing a private FallbackStates created when the block is constructed.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2400
import net.minecraft.class_2555
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaWallTorchBlock(
    flame: class_2400,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2555(flame, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
