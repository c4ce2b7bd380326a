/*
 * Hangs one large icicle from the ice cave ceiling above the origin: a packed-ice cone narrowing
 * downward, finished by an icicle block at its point. Only open cells are filled, and nothing is
 * placed without natural rock overhead.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.CaveSpeleothemBlock

import net.minecraft.class_2246
import net.minecraft.class_2350
import net.minecraft.class_3031
import net.minecraft.class_3111
import net.minecraft.class_5691
import net.minecraft.class_5821

class LargeCaveIcicleFeature : class_3031<class_3111>(class_3111.field_24893) {
    override fun method_13151(context: class_5821<class_3111>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        val cave = CavePlacement(world, world.method_23753(origin))
        val random = context.method_33654()
        if (!cave.open(origin)) return false

        var top = origin
        while (cave.open(top.method_10084())) {
            top = top.method_10084()
            if (top.method_10264() - origin.method_10264() > CEILING_SEARCH) return false
        }
        if (!cave.natural(top.method_10084())) return false
        // the cone must leave one open cell under its point
        var room = 0
        while (room < MAX_LENGTH + 2 && cave.open(top.method_10087(room))) room++
        val length = minOf(MIN_LENGTH + random.method_43048(MAX_LENGTH - MIN_LENGTH + 1), room - 2)
        if (length < MIN_LENGTH) return false
        val radius = 1 + random.method_43048(2)

        for (dy in 0 until length) {
            // the radius shrinks linearly to nothing at the point
            val layer = radius * (length - dy) / length.toDouble()
            for (dx in -radius..radius) for (dz in -radius..radius) {
                if (dx * dx + dz * dz > layer * layer) continue
                val cell = top.method_10069(dx, -dy, dz)
                if (cave.open(cell)) cave.set(cell, class_2246.field_10225.method_9564())
            }
        }
        cave.set(
            top.method_10087(length),
            CaveBlocks.ICICLE.method_9564()
                .method_11657(CaveSpeleothemBlock.TIP_DIRECTION, class_2350.field_11033)
                .method_11657(CaveSpeleothemBlock.THICKNESS, class_5691.field_28065),
        )
        return true
    }

    private companion object {
        const val CEILING_SEARCH = 16
        const val MIN_LENGTH = 4
        const val MAX_LENGTH = 8
    }
}
