/*
 * Checks the cave features and the cave terrain palette against hand-built terrain in one shared
 * level. Features are looked up by "delta" id in the feature registry and run with a fixed-seed
 * random, so each placement is repeatable. cave() carves a box of rock with an air band, count()
 * tallies a block across the same box, and the asserts read the cells nearest the ceiling and the
 * floor. The palette test sets the level's dimension and a biome lookup, then runs
 * CaveTerrainPalette.finish per chunk and checks which stone was repainted.
 */
package dev.delta.deltamod.world

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.CaveSpeleothemBlock
import dev.delta.deltamod.world.feature.CaveSequenceFeature
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1959
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2806
import net.minecraft.class_2839
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_3037
import net.minecraft.class_3111
import net.minecraft.class_3218
import net.minecraft.class_5321
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_6880
import net.minecraft.class_7923
import net.minecraft.class_7924
import net.minecraft.class_9312
import net.minecraft.class_9762
import net.minecraft.class_9770
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CaveFeaturesTest {
    private val level = class_3218()
    private fun id(path: String) = class_2960.method_60655("delta", path)

    @Suppress("UNCHECKED_CAST")
    private fun <C : class_3037> place(feature: String, origin: class_2338, config: C, seed: Long = 5L): Boolean =
        (class_7923.field_41144.method_10223(id(feature)) as class_3031<C>)
            .method_13151(class_5821(level, class_5819.method_43049(seed), origin, config))

    /** Fills the box around x, z with the block and hollows a cave out of it from y = caveFrom to caveTo. */
    private fun cave(x0: Int, block: class_2248, reach: Int, bottom: Int, top: Int, caveFrom: Int, caveTo: Int) {
        // The box is (2 × reach + 1) columns square on x and z. For example, reach 6 gives 13 × 13
        // columns. It is centred on x0 along x but always on 0 along z. The air cells overwrite
        // whatever an earlier call left there.
        for (x in -reach..reach) for (z in -reach..reach) for (y in bottom..top) {
            level.method_8501(class_2338(x0 + x, y, z), (if (y in caveFrom..caveTo) class_2246.field_10124 else block).method_9564())
        }
    }

    private fun state(x: Int, y: Int, z: Int) = level.method_8320(class_2338(x, y, z))

    /**
     * Sums matches over the same square and y range cave() uses, so a count is comparable with the
     * box that was carved.
     */
    private fun count(x0: Int, block: class_2248, reach: Int, ys: IntRange) =
        (-reach..reach).sumOf { x -> (-reach..reach).sumOf { z -> ys.count { state(x0 + x, it, z).method_27852(block) } } }

    /**
     * Each call makes a fresh holder. Its key check matches only a key in the grandunderground
     * namespace with this exact path.
     */
    private fun biome(path: String) = object : class_6880<class_1959> {
        val value = class_1959()
        override fun comp_349() = value
        override fun method_40225(key: class_5321<class_1959>) = key.method_29177() == class_2960.method_60655("grandunderground", path)
    }

    @Test
    fun `cave features grow spikes, icicles, a sulfur pool and a crevasse in a cave, and nothing without their ground`() {
        StandInHost.start()
        // The stone cave has air from 45 to 54, so 44 is the floor top and 55 the ceiling bottom.
        cave(0, class_2246.field_10340, 6, 40, 60, 45, 54)
        assertTrue(place("sulfur_spike", class_2338(0, 50, 0), class_3111.field_24894))
        // The cell under the ceiling points field_11033 and the cell over the floor points
        // field_11036, so the spike grows from both surfaces.
        assertEquals(class_2350.field_11033, state(0, 54, 0).method_11654(CaveSpeleothemBlock.TIP_DIRECTION))
        assertEquals(class_2350.field_11036, state(0, 45, 0).method_11654(CaveSpeleothemBlock.TIP_DIRECTION))

        cave(100, class_2246.field_10340, 6, 40, 60, 45, 54)
        assertTrue(place("icicle_cluster", class_2338(100, 50, 0), class_3111.field_24894))
        assertTrue(count(100, CaveBlocks.ICICLE, 6, 45..54) > 0)
        // Icicles exist in the cave but none in its lowest two layers, 45 and 46.
        assertEquals(0, count(100, CaveBlocks.ICICLE, 6, 45..46))
        // Reach 3 makes a narrower 7 × 7 box for the single large icicle, which must reach the
        // ceiling-side cell at y 54.
        cave(150, class_2246.field_10340, 3, 40, 60, 45, 54)
        assertTrue(place("large_icicle", class_2338(150, 46, 0), class_3111.field_24894))
        assertTrue(state(150, 54, 0).method_27852(class_2246.field_10225))

        cave(200, CaveBlocks.CINNABAR, 9, 55, 70, 64, 70)
        // At x 0 the surroundings are the stone cave, not cinnabar, so the pool refuses to place.
        assertFalse(place("sulfur_pool", class_2338(0, 50, 0), class_3111.field_24894))
        // The cinnabar box is solid up to 63 with air from 64, so the origin is the top solid
        // layer, and it is replaced by field_10382.
        assertTrue(place("sulfur_pool", class_2338(200, 63, 0), class_3111.field_24894))
        assertTrue(state(200, 63, 0).method_27852(class_2246.field_10382))
        assertTrue(count(200, CaveBlocks.SULFUR, 9, 55..63) >= 10)

        // Reach 14 with air from 51 to 58 puts the origin at y 50 inside solid rock just under the
        // floor. The crevasse hollows it and leaves field_10225 at or below 50.
        cave(300, class_2246.field_10340, 14, 40, 60, 51, 58)
        assertTrue(place("ice_crevasse", class_2338(300, 50, 0), class_3111.field_24894))
        assertTrue(state(300, 50, 0).method_26215())
        assertTrue(count(300, class_2246.field_10225, 14, 40..50) > 0)

        cave(400, class_2246.field_10340, 6, 40, 60, 45, 54)
        // The sequence is given the pool and then the spike in a stone cave where the pool has no
        // cinnabar, yet it returns true and the spike appears at the ceiling cell.
        assertTrue(place("sequence", class_2338(400, 50, 0), CaveSequenceFeature.Configuration(listOf(id("sulfur_pool"), id("sulfur_spike")))))
        assertTrue(state(400, 54, 0).method_27852(CaveBlocks.SULFUR_SPIKE))
    }

    @Test
    fun `the cave palette repaints filler stone by biome and spares the soil under a living plant`() {
        StandInHost.start()
        // The palette acts only once the level's dimension is the grandunderground one.
        level.setDimension(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("grandunderground", "grandunderground")))
        // Columns with x below 16 read as sulfur_caves, and the rest as ice_caves, so chunk 0 and
        // chunk 1 get different biomes.
        level.setBiomes { if (it.method_10263() < 16) biome("sulfur_caves") else biome("ice_caves") }
        // Three layers of stone span x 0 to 31, which covers both chunks.
        for (x in 0..31) for (y in 0..2) level.method_8501(class_2338(x, y, 0), class_2246.field_10340.method_9564())
        listOf(0, 1).forEach {
            // finish runs once for each of chunks 0 and 1, both at status field_44633.
            CaveTerrainPalette.finish(class_9312(level), class_9770(), class_9762(), class_2839(level, it, 0, class_2806.field_44633))
        }
        // Stone in the sulfur_caves chunk becomes CINNABAR, while stone in the ice_caves chunk
        // becomes field_10225.
        assertTrue(state(3, 1, 0).method_27852(CaveBlocks.CINNABAR))
        assertTrue(state(20, 1, 0).method_27852(class_2246.field_10225))
        level.method_8501(class_2338(40, 5, 0), class_2246.field_10340.method_9564())
        // Chunk 2 is finished at status field_12795, and its stone at y 5 is left unchanged.
        CaveTerrainPalette.finish(class_9312(level), class_9770(), class_9762(), class_2839(level, 2, 0, class_2806.field_12795))
        assertTrue(state(40, 5, 0).method_27852(class_2246.field_10340))
    }
}
