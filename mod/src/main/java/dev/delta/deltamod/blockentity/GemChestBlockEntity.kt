/*
 * A chest whose type and title come from its GemChestBlock variant. It holds six rows of nine
 * slots and opens a class_1707 menu sized to those rows.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.GemChestBlock
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1707
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2371
import net.minecraft.class_2561
import net.minecraft.class_2595
import net.minecraft.class_2680
import net.minecraft.class_3917

class GemChestBlockEntity(
    pos: class_2338,
    state: class_2680,
    val variant: GemChestBlock.Variant,
) : class_2595(variant.blockEntityType, pos, state) {
    init {
        // Replaces the item list with SIZE empty stacks, so the storage matches the size that
        // method_5439 reports.
        method_11281(class_2371.method_10213(SIZE, class_1799.field_8037))
    }

    override fun method_5439() = SIZE

    override fun method_31671() {}

    override fun method_17823(): class_2561 = class_2561.method_43471(variant.translationKey)

    override fun method_5465(id: Int, inventory: class_1661): class_1703 {
        return class_1707(class_3917.field_17327, id, inventory, this, ROWS)
    }

    companion object {
        const val ROWS = 6
        /**
         * 6 rows times 9 slots gives 54.
         */
        const val SIZE = ROWS * 9
    }
}
