/*
 * Cuts a crevasse into an ice cave floor: a one-block-wide trench running from the origin along a
 * random horizontal direction, open to the cave above and floored with packed ice. Every cell it
 * cuts must be natural rock, so a rejected spot keeps its floor.
 */
package dev.delta.deltamod.world.feature

import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_3031
import net.minecraft.class_3111
import net.minecraft.class_5821

class IceCaveCrevasseFeature : class_3031<class_3111>(class_3111.field_24893) {
    override fun method_13151(context: class_5821<class_3111>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        val cave = CavePlacement(world, world.method_23753(origin))
        val random = context.method_33654()
        // the origin is the floor cell under open cave air
        if (!cave.natural(origin) || !cave.open(origin.method_10084())) return false

        val direction = class_2350.class_2353.field_11062.method_10183(random)
        val length = 6 + random.method_43048(7)
        val depth = 3 + random.method_43048(4)
        val cut = mutableListOf<class_2338>()
        for (step in 0 until length) {
            val column = origin.method_10079(direction, step)
            if (!cave.open(column.method_10084())) return false
            // the trench narrows toward both ends
            val columnDepth = maxOf(1, minOf(depth, minOf(step, length - 1 - step) + 1))
            for (dy in 0 until columnDepth) {
                val cell = column.method_10087(dy)
                if (!cave.natural(cell)) return false
                cut += cell
            }
            if (!cave.natural(column.method_10087(columnDepth))) return false
        }
        cut.forEach { cave.set(it, class_2246.field_10124.method_9564()) }
        for (step in 0 until length) {
            val column = origin.method_10079(direction, step)
            val columnDepth = maxOf(1, minOf(depth, minOf(step, length - 1 - step) + 1))
            cave.set(column.method_10087(columnDepth), class_2246.field_10225.method_9564())
        }
        return true
    }
}
