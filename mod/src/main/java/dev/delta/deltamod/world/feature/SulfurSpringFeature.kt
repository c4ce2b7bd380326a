/*
 * places a sulfur spring by sinking a structure template into the cave floor, with a weighted
 * size, one of that size's templates and a random rotation. the order is fixed: the ground around
 * the origin is tested, then every pool cell is run through the same springReplaceable rule the
 * SulfurSpringProcessor uses, and only then is rock scattered and the template placed. one
 * CavePlacement serves all of these steps.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.world.CaveTerrainPalette

import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2470
import net.minecraft.class_2741
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_3111
import net.minecraft.class_3492
import net.minecraft.class_3499
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_9822

class SulfurSpringFeature : class_3031<class_3111>(class_3111.field_24893) {
    /** here we pick the size of the pool and which of its templates to place, then run the placement checks */
    override fun method_13151(context: class_5821<class_3111>): Boolean {
        val world = context.method_33652()
        val origin = context.method_33655()
        val biome = world.method_23753(origin)
        // the processor gets this same CavePlacement, so the preflight checks and the placement
        // see the same biome and rules.
        val cave = CavePlacement(world, biome)
        if (!levelGround(cave, origin)) return false

        val random = context.method_33654()
        val size = size(random)
        val id = size.templates[random.method_43048(size.templates.size)]
        // a missing template id ends the attempt before anything is written.
        val template = world.method_8410().method_8503().method_27727().method_15094(id).orElse(null) ?: return false
        val rotation = class_2470.method_16548(random)
        // the corner drops SUNK_LAYERS and steps back along the rotated west and north axes by
        // half the template's x and z size; a 15 by 15 template shifts 7 each way, so it sits
        // roughly centered with y=0 at origin y - 7.
        val corner = origin.method_10087(SUNK_LAYERS)
            .method_10079(rotation.method_10503(class_2350.field_11039), template.method_15160().method_10263() / 2)
            .method_10079(rotation.method_10503(class_2350.field_11043), template.method_15160().method_10260() / 2)

        val settings = class_3492()
            .method_15123(rotation)
            .method_15112(random)
            .method_61020(class_9822.field_52237)
            .method_16184(SulfurSpringProcessor(cave))

        // every authored cell goes through the same checks the processor will use at each one, so a pool that comes
        // out clean comes out whole, and one that doesn't is never written
        if (!poolComesOutWhole(cave, template, corner, settings)) return false
        // scatter only runs once the pool is known to fit, so a rejected spot keeps its floor
        // untouched.
        scatter(cave, origin, size, random)
        // the corner is both position and pivot, so the rotation turns the template about that
        // cell.
        return template.method_15172(world, corner, corner, settings, random, 2)
    }

    /**
     * open air above the spot, writable solid ground beneath it, and at each side ground two blocks down
     * with air two blocks up
     */
    private fun levelGround(cave: CavePlacement, origin: class_2338): Boolean {
        // the origin and the five cells above it must all be open.
        for (dy in 0..< REQUIRED_SPACE + 1) {
            if (!cave.open(origin.method_10086(dy))) return false
        }
        // the column from 1 to 7 below must be writable and solid, which reaches down to the
        // template's sunk bottom.
        for (dy in 1..< LEVEL_TEST_DISTANCE) {
            val below = origin.method_10087(dy)
            if (!cave.writable(below) || !cave.level.method_8320(below).method_51367()) return false
        }
        // each horizontal cell eight blocks out needs something two below and air two above, a
        // rough test that the floor there is near the origin's height.
        for (direction in class_2350.class_2353.field_11062) {
            val side = origin.method_10079(direction, LEVEL_TEST_DISTANCE)
            if (!cave.writable(side)) return false
            if (cave.level.method_8320(side.method_10087(2)).method_26215()) return false
            if (!cave.level.method_8320(side.method_10086(2)).method_26215()) return false
        }
        return true
    }

    /**
     * nothing is written unless every sulfur and magma block would land, and every water cell would land with
     * writable sides that are either replaceable or solid
     */
    private fun poolComesOutWhole(
        cave: CavePlacement,
        template: class_3499,
        corner: class_2338,
        settings: class_3492,
    ): Boolean {
        for (block in listOf(CaveBlocks.POTENT_SULFUR, class_2246.field_10092)) {
            if (template.method_16445(corner, settings, block).any { !springReplaceable(cave, it.comp_1341()) }) return false
        }

        // waterlogged sulfur spikes count as water cells.
        val water = template.method_16445(corner, settings, class_2246.field_10382) +
                template.method_16445(corner, settings, CaveBlocks.SULFUR_SPIKE)
                    .filter { it.comp_1342().method_11654(class_2741.field_12508) }

        for (block in water) {
            if (!springReplaceable(cave, block.comp_1341())) return false
            for (direction in class_2350.entries) {
                // the cell above is not checked, so the pool may open upward into the cave.
                if (direction == class_2350.field_11036) continue
                val side = block.comp_1341().method_10093(direction)
                if (!cave.writable(side)) return false
                // a side the spring can't replace must pass method_26234 at its position, so every
                // water cell is walled in below and around.
                if (!springReplaceable(cave, side) && !cave.level.method_8320(side).method_26234(cave.level, side)) {
                    return false
                }
            }
        }
        return true
    }

    /** scatters rock over the natural floor around the spring */
    private fun scatter(cave: CavePlacement, origin: class_2338, size: Size, random: class_5819) {
        val rock = CaveTerrainPalette.normalize(class_2246.field_27165.method_9564(), cave.biome)
        // an attempt that walks out of readable space or finds no solid block places nothing, so
        // fewer than size.scatter rocks is normal.
        repeat(size.scatter) {
            // triangle(3) adds two draws of 0..3 and subtracts 3, giving -3..3 with 0 coming up 4
            // times in 16 and each end once.
            var pos = origin.method_10069(
                random.triangle(size.spread),
                random.triangle(SCATTER_HEIGHT),
                random.triangle(size.spread),
            )
            for (step in 0..SCATTER_SEARCH) {
                if (!cave.readable(pos)) break
                if (cave.level.method_8320(pos).method_51367()) {
                    // a solid block that isn't natural ends the attempt unchanged.
                    if (cave.natural(pos)) cave.set(pos, rock)
                    break
                }
                // if we didn't hit the ground, drop one block and check again
                pos = pos.method_10074()
            }
        }
    }

    /** a value in `-reach..reach`, most often near the middle */
    private fun class_5819.triangle(reach: Int): Int = method_43048(reach + 1) + method_43048(reach + 1) - reach

    /**
     * each size holds its pick weight, scatter attempts and reach, and count numbered ids, such as
     * spring/sulfur_spring_small_1 to _4.
     */
    private class Size(val weight: Int, val scatter: Int, val spread: Int, name: String, count: Int) {
        val templates: List<class_2960> =
            (1..count).map { class_2960.method_60655("delta", "spring/sulfur_spring_${name}_$it") }
    }

    /**
     * with weights summing to 315, a roll of 250 leaves 50 after small and goes negative at
     * medium, so medium is chosen.
     */
    private fun size(random: class_5819): Size {
        val total = SIZES.sumOf { it.weight }
        var roll = random.method_43048(total)
        for (size in SIZES) {
            roll -= size.weight
            if (roll < 0) return size
        }
        return SIZES.first()
    }

    companion object {
        /** the template's y=0 sits this far below the origin */
        private const val SUNK_LAYERS = 7

        // air run required above the spot
        private const val REQUIRED_SPACE = 5
        private const val LEVEL_TEST_DISTANCE = 8
        private const val MAX_LEVEL_DEVIATION = 2
        private const val SCATTER_HEIGHT = 3
        private const val SCATTER_SEARCH = 4

        private val SIZES = listOf(
            Size(200, 64, 7, "small", 4),
            Size(90, 80, 8, "medium", 3),
            Size(20, 96, 9, "large", 2),
            Size(5, 128, 10, "extra_large", 1),
        )

        internal val TEMPLATES: List<class_2960>
            get() = SIZES.flatMap { it.templates }
    }
}
