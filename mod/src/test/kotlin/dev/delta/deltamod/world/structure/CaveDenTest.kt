/*
 * Checks where a CaveDenStructure may start. Each call of start builds a five-by-five template
 * holding a jigsaw-like block named delta:den_entrance, registers it as pool delta:den, and
 * decodes delta:cave_den with that pool and entrance. It then asks the structure for a start over
 * a generator of stone with one cave. Biomes and the predicate always agree on den_cave, so only
 * the settings name and the ceiling differ between cases.
 */
package dev.delta.deltamod.world.structure

import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1923
import net.minecraft.class_1959
import net.minecraft.class_1966
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2487
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2794
import net.minecraft.class_2960
import net.minecraft.class_3195
import net.minecraft.class_3485
import net.minecraft.class_3754
import net.minecraft.class_3781
import net.minecraft.class_3785
import net.minecraft.class_4966
import net.minecraft.class_4970
import net.minecraft.class_5321
import net.minecraft.class_5539
import net.minecraft.class_5819
import net.minecraft.class_6544
import net.minecraft.class_6880
import net.minecraft.class_7138
import net.minecraft.class_7923
import net.minecraft.class_7924
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CaveDenTest {
    /**
     * Names both the template and its pool, so start_pool "delta:den" leads back to the template
     * filled in start.
     */
    private val den = class_2960.method_60655("delta", "den")
    private val caveBiome = class_6880.keyed(class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "den_cave")), class_1959())
    /**
     * Bottom -64 and top 320 give 384 levels, and generator sizes each column from these same
     * numbers.
     */
    private val heights = object : class_5539 {
        override fun method_31607() = -64
        override fun method_31600() = 320
    }
    /**
     * Every sample and the listed set give only caveBiome, so the biome test in start never
     * rejects a case.
     */
    private val biomes = object : class_1966() {
        override fun method_28442() = null
        override fun method_49494() = java.util.stream.Stream.of(caveBiome)
        override fun method_38109(x: Int, y: Int, z: Int, sampler: class_6544.class_6552) = caveBiome
    }

    /** A jigsaw-like block that faces a direction. */
    private val jigsaw = object : class_2248(class_4970.class_2251.method_9637()) {
        override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
            builder.method_11667(class_2741.field_12525)
        }
    }

    /** A generator of stone with one cave from y = 41 up to the given ceiling. */
    private fun generator(settings: String, ceiling: Int) = object : class_3754(
        class_5321.method_29179(class_7924.field_41243, class_2960.method_60655("grandunderground", settings))) {
        // Index i holds y = i - 64, so with ceiling 50, indexes 105 to 113 (y 41 to 49) are cave
        // and the other 375 are stone.
        override fun method_26261(x: Int, z: Int, heights: class_5539, noises: class_7138) = class_4966(heights.method_31607(),
            Array(heights.method_31600() - heights.method_31607()) {
                (if (it + heights.method_31607() in 41 until ceiling) class_2246.field_10124 else class_2246.field_10340).method_9564()
            })
    }

    private fun start(generator: class_2794): java.util.Optional<class_3195.class_7150> {
        val templates = class_3485()
        val template = templates.method_15091(den)
        // The floor at y 0 and the block at (2, 3, 4) make the template four levels tall.
        for (x in 0..4) for (z in 0..4) template.add(class_2338(x, 0, z), class_2246.field_10340.method_9564())
        template.add(class_2338(2, 3, 4), class_2246.field_10340.method_9564())
        // The jigsaw sits one level above the floor on the z = 0 edge, and its name matches the
        // decoded entrance.
        template.add(class_2338(2, 1, 0), jigsaw.method_9564().method_11657(class_2741.field_12525, class_2350.field_11043),
            class_2487().also { it.method_10582("name", "delta:den_entrance") })
        class_3785.register(den, class_3785(listOf(class_3781(den))))
        val structure = class_7923.field_41147.method_10223(class_2960.method_60655("delta", "cave_den"))!!.codec()
            .decode(mapOf("start_pool" to "delta:den", "entrance" to "delta:den_entrance")) as CaveDenStructure
        return structure.method_38699(class_3195.class_7149(generator, biomes, class_7138(), templates, class_5819.method_43049(1L),
            1L, class_1923(0, 0), heights) { it == caveBiome })
    }

    @Test
    fun `a den starts at the walkable doorway of a grand underground cave, and nowhere else`() {
        StandInHost.start()
        // Ceiling 50 gives nine cave levels, and the start is expected on the lowest, y 41.
        assertEquals(class_2338(8, 41, 8), start(generator("grandunderground", 50)).get().comp_591())
        // Ceiling 43 leaves only y 41 and 42, two levels against the template's four, so no start
        // is expected.
        assertFalse(start(generator("grandunderground", 43)).isPresent)
        // This is the same cave under overworld settings, and both the start and supportsGenerator
        // are expected to refuse it.
        assertFalse(start(generator("overworld", 50)).isPresent)
        assertFalse(CaveDenStructure.supportsGenerator(generator("overworld", 50)))
    }
}
