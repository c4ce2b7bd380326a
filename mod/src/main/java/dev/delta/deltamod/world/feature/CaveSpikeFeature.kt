/*
 * Grows sulfur spikes (or icicles when icy) the way dripstone grows: a column hangs from the cave
 * ceiling above the origin and, for sulfur, a second one rises from the floor below it. A cluster
 * repeats this at several spots around the origin. Icicles only hang.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.CaveSpeleothemBlock

import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_3031
import net.minecraft.class_3111
import net.minecraft.class_5691
import net.minecraft.class_5821

class CaveSpikeFeature(private val icy: Boolean, private val cluster: Boolean) :
    class_3031<class_3111>(class_3111.field_24893) {
    override fun method_13151(context: class_5821<class_3111>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        val cave = CavePlacement(world, world.method_23753(origin))
        val random = context.method_33654()
        var placed = false
        repeat(if (cluster) 6 + random.method_43048(6) else 1) {
            val spot = if (it == 0) origin
            else origin.method_10069(random.method_43048(7) - 3, 0, random.method_43048(7) - 3)
            if (!cave.open(spot)) return@repeat
            placed = grow(cave, spot, class_2350.field_11033, 1 + random.method_43048(if (cluster) 4 else 3)) || placed
            if (!icy) placed = grow(cave, spot, class_2350.field_11036, 1 + random.method_43048(3)) || placed
        }
        return placed
    }

    /** finds the rock behind the open spot (up for a hanging column) and grows a column from it toward [tip] */
    private fun grow(cave: CavePlacement, spot: class_2338, tip: class_2350, length: Int): Boolean {
        var base = spot
        for (step in 0 until SEARCH) {
            val next = base.method_10093(tip.method_10153())
            if (!cave.readable(next)) return false
            if (!cave.open(next)) {
                if (!cave.natural(next)) return false
                break
            }
            base = next
            if (step == SEARCH - 1) return false
        }
        // the column stops short of anything that is not open, so it never fills the cave
        var height = 0
        while (height < length && cave.open(base.method_10079(tip, height)) && cave.open(base.method_10079(tip, height + 1))) height++
        if (height == 0) return false
        val block = if (icy) CaveBlocks.ICICLE else CaveBlocks.SULFUR_SPIKE
        for (i in 0 until height) {
            val thickness = when {
                i == height - 1 -> class_5691.field_28065
                i == height - 2 -> class_5691.field_28066
                i == 0 -> class_5691.field_28068
                else -> class_5691.field_28067
            }
            cave.set(
                base.method_10079(tip, i),
                block.method_9564()
                    .method_11657(CaveSpeleothemBlock.TIP_DIRECTION, tip)
                    .method_11657(CaveSpeleothemBlock.THICKNESS, thickness),
            )
        }
        return true
    }

    private companion object {
        /** how far the column's base rock is looked for */
        const val SEARCH = 12
    }
}
