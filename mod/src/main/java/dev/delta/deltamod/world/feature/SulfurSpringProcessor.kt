/*
 * filters and themes each block a sulfur spring template writes, sharing the CavePlacement of
 * SulfurSpringFeature so placement applies the springReplaceable rule the feature already checked.
 * returning null drops a block.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.world.CaveTerrainPalette

import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_3491
import net.minecraft.class_3492
import net.minecraft.class_3499
import net.minecraft.class_3828
import net.minecraft.class_4538

/** keeps spring blocks to cells the spring may replace and themes them for the cave's biome */
class SulfurSpringProcessor(private val cave: CavePlacement) : class_3491() {
    override fun method_15110(
        level: class_4538,
        offset: class_2338,
        pos: class_2338,
        original: class_3499.class_3501,
        placed: class_3499.class_3501,
        settings: class_3492,
    ): class_3499.class_3501? {
        if (!springReplaceable(cave, placed.comp_1341())) return null
        val state = placed.comp_1342()

        // template air only clears a cell that holds something and has no fluid next to it
        if (state.method_26215()) {
            if (level.method_8320(placed.comp_1341()).method_26215()) return null
            // a neighbor holding any fluid keeps the cell, so clearing it can't open a path for
            // that fluid.
            if (class_2350.entries.any { !level.method_8316(placed.comp_1341().method_10093(it)).method_15769() }) return null
            return placed
        }
        val themed = CaveTerrainPalette.normalize(state, cave.biome)
        // an unchanged state keeps the original info with its block entity data; a themed state
        // gets a new info with none.
        return if (themed === state) placed else class_3499.class_3501(placed.comp_1341(), themed, null)
    }

    override fun method_16772(): class_3828<*> = class_3828.field_16987
}
