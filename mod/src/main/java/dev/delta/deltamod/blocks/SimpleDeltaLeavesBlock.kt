/*
 * Stands in for fallback on the DittoBlock side.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2397
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaLeavesBlock(properties: class_4970.class_2251, val fallback: class_2248) : class_2397(properties), DittoBlock {
    /**
     * Ignores state entirely, so every state of this block maps to the same fallback.method_9564()
     * value.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return fallback.method_9564()
    }

}
