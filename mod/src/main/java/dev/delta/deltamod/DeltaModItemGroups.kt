/*
 * Supplies the contents of the mod's creative tab. The deltaItemEntries method adds every item
 * from DeltaItems.ALL, CaveItems.ALL and the values of UndergroundMaterials.ALL_ITEMS, in that
 * order. DELTA holds a key with id delta:delta in the same registry the tab is registered into.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blocks.UndergroundMaterials
import dev.delta.deltamod.items.CaveItems
import dev.delta.deltamod.items.DeltaItems

import net.minecraft.class_1761
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_7923

object DeltaModItemGroups {
    val DELTA: class_5321<class_1761> = create("delta")

    fun deltaItemEntries(displayContext: class_1761.class_8128, entries: class_1761.class_7704) {
        DeltaItems.ALL.forEach(entries::method_45421)
        CaveItems.ALL.forEach(entries::method_45421)
        UndergroundMaterials.ALL_ITEMS.values.forEach(entries::method_45421)
    }

    private fun create(name: String): class_5321<class_1761> =
        class_5321.method_29179(class_7923.field_44687.method_30517(), class_2960.method_60655("delta", name))
}
