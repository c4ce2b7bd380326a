/*
 * Builds the pool in two phases. First it collects the planned water cells and their bordering rim
 * cells into sets, checking every position through CavePlacement. Only after all checks pass does
 * it write any blocks. A failed check returns false before anything is set, so a rejected attempt
 * leaves the world unchanged.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.PotentSulfurBlock
import dev.delta.deltamod.blocks.PotentSulfurState
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_3031
import net.minecraft.class_3111
import net.minecraft.class_5821
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Places a shallow, sulfur-rimmed water pool sunk into a cave floor.
 *
 * Every water cell must be natural rock, and each neighbour outside the pool (except the open side
 * above the top layer) becomes a sulfur rim block. A wet potent sulfur vent is placed below the
 * deepest point when that spot is part of the rim.
 */
class SulfurCavePoolFeature : class_3031<class_3111>(class_3111.field_24893) {
    override fun method_13151(context: class_5821<class_3111>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        val biome = world.method_23753(origin)
        val placement = CavePlacement(world, biome)

        if (!placement.sulfurBase(origin) || !placement.open(origin.method_10084())) return false

        val random = context.method_33654()
        // method_43048(n) yields 0 until n, so both radii fall in 3..5 and the depth in 2..3.
        val radiusX = 3 + random.method_43048(3)
        val radiusZ = 3 + random.method_43048(3)
        val depth = 2 + random.method_43048(2)
        // Linked sets drop duplicates, so a rim cell shared by several water cells is stored once,
        // and they keep insertion order for the writes.
        val water = linkedSetOf<class_2338>()
        val rim = linkedSetOf<class_2338>()

        for (x in -radiusX..radiusX) for (z in -radiusZ..radiusZ) {
            // Ellipse test where inside means at most 1.0: with radiusX 4 and radiusZ 3, x=2, z=2
            // gives 0.25 + 0.44 = 0.69, which is kept.
            val normalized = x.toDouble() * x / (radiusX * radiusX) + z.toDouble() * z / (radiusZ * radiusZ)
            if (normalized > 1.0) continue
            val column = origin.method_10069(x, 0, z)
            if (!placement.open(column.method_10084())) return false
            // Columns get shallower toward the edge: with depth 3 and normalized 0.75, 3 × 0.5 =
            // 1.5 rounds to 2 layers, while the centre gets all 3; maxOf keeps edge columns at one
            // layer.
            for (dy in 0 until maxOf(1, (depth * sqrt(1.0 - normalized)).roundToInt())) {
                water.add(column.method_10087(dy))
            }
        }
        if (water.size < 10) return false

        for (cell in water) {
            if (!placement.natural(cell)) return false
            for (direction in class_2350.values()) {
                val candidate = cell.method_10093(direction)
                if (candidate in water) continue
                // Cells at the origin's height skip their field_11036 neighbour, so that face gets
                // no rim.
                if (direction == class_2350.field_11036 && cell.method_10264() == origin.method_10264()) continue
                if (!placement.natural(candidate)) return false
                rim.add(candidate)
            }
        }

        rim.forEach { placement.set(it, CaveBlocks.SULFUR.method_9564()) }
        water.forEach { placement.set(it, class_2246.field_10382.method_9564()) }
        // The centre column has normalized 0 and reaches the full depth, so this spot lies one
        // step past its lowest water cell.
        val vent = origin.method_10087(depth)
        if (vent in rim) {
            placement.set(
                vent,
                CaveBlocks.POTENT_SULFUR.method_9564().method_11657(PotentSulfurBlock.STATE, PotentSulfurState.WET)
            )
        }
        return true
    }
}
