/*
 * Registers the cushion entity type under the delta namespace in field_41177, built from the
 * Cushion constructor with a size of 1 by 0.25.
 */
package dev.delta.deltamod.entity

import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1311
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaEntities {
    val CUSHION: class_1299<Cushion> = register(
        "cushion",
        class_1299.class_1300.method_5903(::Cushion, class_1311.field_17715)
            .method_17687(1f, 0.25f)
            .method_27299(10)
            .method_27300(Int.MAX_VALUE)
    )

    private fun <T : class_1297> register(name: String, builder: class_1299.class_1300<T>): class_1299<T> {
        val id = class_2960.method_60655("delta", name)
        return class_2378.method_10230(class_7923.field_41177, id, builder.method_5905(id.toString()))
    }

    /**
     * Empty on purpose. Calling it forces the object to initialize, and that is what registers
     * CUSHION.
     */
    fun init() {}
}
