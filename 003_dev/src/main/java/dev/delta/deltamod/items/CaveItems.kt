/*
 * Registers each cave block's item in the item registry under the delta namespace as a
 * CaveBlockItem. Each item is paired with a vanilla fallback item and a display name built from
 * its id. The fields register in declaration order when the object is first touched. init() is
 * empty, so calling it only forces that registration.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.blocks.CaveBlocks
import net.minecraft.class_1792
import net.minecraft.class_1802
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Block items for the cave blocks, each with a vanilla fallback item and a plain-text name.
 */
object CaveItems {
    val SULFUR: class_1792 = register("sulfur", CaveBlocks.SULFUR, class_1802.field_8385)
    val CINNABAR: class_1792 = register("cinnabar", CaveBlocks.CINNABAR, class_1802.field_8353)

    val POTENT_SULFUR: class_1792 = register("potent_sulfur", CaveBlocks.POTENT_SULFUR, class_1802.field_8686)

    val SULFUR_SPIKE: class_1792 = register("sulfur_spike", CaveBlocks.SULFUR_SPIKE, class_1802.field_28042)
    /**
     * Shares its fallback item with SULFUR_SPIKE.
     */
    val ICICLE: class_1792 = register("icicle", CaveBlocks.ICICLE, class_1802.field_28042)
    val ICE_CRYSTAL: class_1792 = register("ice_crystal", CaveBlocks.ICE_CRYSTAL, class_1802.field_27069)
    val BRITTLE_ICE: class_1792 = register("brittle_ice", CaveBlocks.BRITTLE_ICE, class_1802.field_8426)

    /**
     * Each registered item appears here once, and an item added above is left out unless it is
     * also listed here.
     */
    val ALL: List<class_1792> = listOf(
        SULFUR, CINNABAR,
        POTENT_SULFUR,
        SULFUR_SPIKE, ICICLE, ICE_CRYSTAL, BRITTLE_ICE,
    )

    /**
     * Turns the id into a title-cased name, e.g. "potent_sulfur" becomes "Potent Sulfur".
     */
    private fun register(name: String, block: class_2248, fallback: class_1792): class_1792 {
        return class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("delta", name),
            CaveBlockItem(block, fallback,
                name.split('_').joinToString(" ") { it.replaceFirstChar { c -> c.titlecase() } })
        )
    }

    fun init() {}
}
