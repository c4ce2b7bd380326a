package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2248
import net.minecraft.class_2577
import net.minecraft.class_2680
import net.minecraft.class_4970

/**
 * A carpet that vanilla clients see as the default state of [fallback].
 */
class SimpleDeltaCarpetBlock(
    properties: class_4970.class_2251,
    val fallback: class_2248,
) : class_2577(properties), DittoBlock {

    /**
     * Every state, whatever its properties, maps to the fallback's default state.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return fallback.method_9564()
    }
}
