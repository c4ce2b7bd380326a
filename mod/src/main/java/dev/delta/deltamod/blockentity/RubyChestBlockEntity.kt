/*
 * A chest block entity with 54 slots that opens as a six-row class_1707 menu of type
 * class_3917.field_17327, titled by the container.delta.ruby_chest translation key.
 */
package dev.delta.deltamod.blockentity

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

class RubyChestBlockEntity(pos: class_2338, state: class_2680) :
    class_2595(DeltaBlockEntities.RUBY_CHEST, pos, state) {
    companion object {
        const val ROWS = 6
        /**
         * SIZE equals ROWS times 9.
         */
        const val SIZE = 54
    }

    init {
        // Replaces the inherited item list with SIZE entries of class_1799.field_8037, so its
        // length matches method_5439.
        method_11281(class_2371.method_10213(SIZE, class_1799.field_8037))
    }

    override fun method_5439(): Int = SIZE

    /**
     * Left empty, so this entity does nothing when method_31671 is called.
     */
    override fun method_31671() {}

    override fun method_17823(): class_2561 =
        class_2561.method_43471("container.delta.ruby_chest")

    override fun method_5465(id: Int, inventory: class_1661): class_1703 =
        class_1707(class_3917.field_17327, id, inventory, this, ROWS)
}
