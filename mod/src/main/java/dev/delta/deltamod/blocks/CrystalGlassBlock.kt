/*
 * Defines a block whose settings are copied from one vanilla block and then adjusted, and which
 * names that same block as its counterpart.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2246
import net.minecraft.class_2680
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_5555

class CrystalGlassBlock : class_5555(
    class_4970.class_2251.method_55226(class_2246.field_10033)
        .method_31710(class_3620.field_15978)
        .method_22488()
        .method_26235(class_2246::method_26114)
        .method_26236(class_2246::method_26122)
        .method_26243(class_2246::method_26122)
        .method_26245(class_2246::method_26122),
), DittoBlock {
    /**
     * Every state maps to the same default, so no state data carries over.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10033.method_9564()
    }
}
