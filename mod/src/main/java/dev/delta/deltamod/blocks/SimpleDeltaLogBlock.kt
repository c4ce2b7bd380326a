/*
 * Maps states of this open class onto block, the block also used to build the superclass settings
 * through method_9630.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2465
import net.minecraft.class_2680
import net.minecraft.class_4970

open class SimpleDeltaLogBlock(val block: class_2248) : class_2465(class_4970.class_2251.method_9630(block)), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Only field_11459 is copied across from state.
        return block.method_9564().method_11657(field_11459, state.method_11654(field_11459))
    }

}
