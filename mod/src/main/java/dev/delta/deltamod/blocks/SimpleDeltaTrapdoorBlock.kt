/*
 * Passes blockSetType and properties straight through to the superclass and maps this block's
 * states onto fallback with four properties carried over.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2533
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_8177

class SimpleDeltaTrapdoorBlock(blockSetType: class_8177, properties: class_4970.class_2251, val fallback: class_2248) : class_2533(blockSetType, properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // The chain copies field_11177, field_11631, field_11625 and field_11626 in turn, each
        // read from state with method_11654.
        return fallback.method_9564()
            .method_11657(field_11177, state.method_11654(field_11177))
            .method_11657(field_11631, state.method_11654(field_11631))
            .method_11657(field_11625, state.method_11654(field_11625))
            .method_11657(field_11626, state.method_11654(field_11626))
    }

}
