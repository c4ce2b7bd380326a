package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4970

/**
 * A plain Delta block that vanilla clients see as [fallback].
 */
open class SimpleDeltaBlock(
    properties: class_4970.class_2251,
    val fallback: class_2680,
) : class_2248(properties), DittoBlock {
    /**
     * The same fallback is returned for every state, so per-state properties are not mirrored.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = fallback
}
