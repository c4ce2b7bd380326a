/*
 * Maps this block's states onto class_2246.field_10597 rather than a constructor argument, so
 * every instance maps to the same target block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2246
import net.minecraft.class_2541
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaVineBlock(properties: class_4970.class_2251) : class_2541(properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Five fields are copied from state, one method_11657 call each, onto
        // class_2246.field_10597.method_9564().
        return class_2246.field_10597.method_9564()
            .method_11657(field_11703, state.method_11654(field_11703))
            .method_11657(field_11706, state.method_11654(field_11706))
            .method_11657(field_11702, state.method_11654(field_11702))
            .method_11657(field_11699, state.method_11654(field_11699))
            .method_11657(field_11696, state.method_11654(field_11696))
    }

}
