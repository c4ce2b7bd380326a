/*
 * Maps this block's states onto fallback, carrying six properties across so the result matches
 * this state in those fields.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2544
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaWallBlock(properties: class_4970.class_2251, val fallback: class_2248) : class_2544(properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // field_11717 and the five field_2215x values are each read from state and set in turn on
        // fallback.method_9564().
        return fallback.method_9564()
            .method_11657(field_11717, state.method_11654(field_11717))
            .method_11657(field_22156, state.method_11654(field_22156))
            .method_11657(field_22157, state.method_11654(field_22157))
            .method_11657(field_22158, state.method_11654(field_22158))
            .method_11657(field_22159, state.method_11654(field_22159))
            .method_11657(field_22160, state.method_11654(field_22160))
    }

}
