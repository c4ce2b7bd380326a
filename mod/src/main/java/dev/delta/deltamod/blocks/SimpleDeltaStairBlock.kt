/*
 * Uses block twice, as the base state and, through method_55226, the settings handed to the
 * superclass, while getVanillaBlockState maps onto fallback, a separate argument.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2510
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaStairBlock(val block: class_2248, val fallback: class_2248) : class_2510(block.method_9564(), class_4970.class_2251.method_55226(block)), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Four fields are copied from state onto fallback.method_9564(); the other properties keep
        // that starting value.
        return fallback.method_9564()
            .method_11657(field_11571, state.method_11654(field_11571))
            .method_11657(field_11572, state.method_11654(field_11572))
            .method_11657(field_11565, state.method_11654(field_11565))
            .method_11657(field_11573, state.method_11654(field_11573))
    }


}
