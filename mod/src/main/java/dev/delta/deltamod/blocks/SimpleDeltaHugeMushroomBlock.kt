/*
 * Builds a state of fallback that carries this block's six field_ property values, for DittoBlock
 * callers.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2381
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaHugeMushroomBlock(properties: class_4970.class_2251, val fallback: class_2248) : class_2381(properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Each method_11657 call sets one field on the result of the call before it, starting from
        // fallback.method_9564(). The value comes from what method_11654 reads from state.
        return fallback.method_9564()
            .method_11657(field_11171, state.method_11654(field_11171))
            .method_11657(field_11172, state.method_11654(field_11172))
            .method_11657(field_11170, state.method_11654(field_11170))
            .method_11657(field_11167, state.method_11654(field_11167))
            .method_11657(field_11166, state.method_11654(field_11166))
            .method_11657(field_11169, state.method_11654(field_11169))
    }

}
