/*
 * Defines the registry key for the delta item group and the callback that fills that group with
 * every item in DeltaItems.ALL.
 */
package dev.delta.deltamod

import dev.delta.deltamod.items.DeltaItems

import net.minecraft.class_1761
import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_7923

object DeltaModItemGroups {

    val DELTA: class_5321<class_1761> = create("delta")

    /**
     * displayContext is never read, so the entries are the same in every context and keep
     * DeltaItems.ALL order.
     */
    @Suppress("UNUSED_PARAMETER")
    fun deltaItemEntries(displayContext: class_1761.class_8128, entries: class_1761.class_7704) {
        for (item: class_1792 in DeltaItems.ALL) {
            entries.method_45421(item)
        }
    }

    /**
     * Builds a key in the registry named by class_7923.field_44687, with namespace delta and the
     * given path.
     */
    private fun create(name: String): class_5321<class_1761> {
        return class_5321.method_29179(
            class_7923.field_44687.method_30517(),
            class_2960.method_60655("delta", name)
        )
    }
}
