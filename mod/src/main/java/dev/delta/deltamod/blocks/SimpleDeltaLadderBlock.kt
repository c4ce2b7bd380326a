/*
 * Maps this block's states onto class_2246.field_9983, which also supplies the superclass settings
 * through method_9630.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2246
import net.minecraft.class_2399
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaLadderBlock : class_2399(class_4970.class_2251.method_9630(class_2246.field_9983)), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Copies only field_11253 and field_11257 from state; anything else stays as method_9564()
        // gives it.
        return class_2246.field_9983.method_9564()
            .method_11657(field_11253, state.method_11654(field_11253))
            .method_11657(field_11257, state.method_11654(field_11257))
    }
}
