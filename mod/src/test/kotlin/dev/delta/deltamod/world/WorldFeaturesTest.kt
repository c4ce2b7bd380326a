/*
 * Covers the "delta" world-generation registrations and features. One test checks that the
 * features, trunk and foliage placers, tree decorator and structure processor are registered.
 * Others place crystal and moss features into hand-built terrain with a fixed seed of 7, and grow
 * a poplar by calling the trunk placer, then the foliage placer on each attachment it returns,
 * then the shelf mushroom decorator. The last test checks PointedCrystalUtils column building and
 * the defaults DeltaFeatureConfiguration fills in.
 */
package dev.delta.deltamod.world

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.PointedCrystalBlock
import dev.delta.deltamod.world.feature.CrystalClusterConfiguration
import dev.delta.deltamod.world.feature.LargePointedCrystalConfiguration
import dev.delta.deltamod.world.feature.PointedCrystalConfiguration
import dev.delta.deltamod.world.feature.DeltaFeatureConfiguration
import dev.delta.deltamod.world.generation.PointedCrystalUtils
import net.minecraft.class_5691
import org.junit.jupiter.api.Assertions.assertThrows
import java.util.Optional
import dev.delta.deltamod.world.feature.TreePlacers
import java.util.function.BiConsumer
import java.util.function.Predicate
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2680
import net.minecraft.class_2902
import net.minecraft.class_3610
import net.minecraft.class_3746
import net.minecraft.class_4643
import net.minecraft.class_4647
import net.minecraft.class_4651
import net.minecraft.class_4662
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_3037
import net.minecraft.class_3111
import net.minecraft.class_3218
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_5863
import net.minecraft.class_6019
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WorldFeaturesTest {
    private val level = class_3218()
    private fun id(path: String) = class_2960.method_60655("delta", path)

    @Suppress("UNCHECKED_CAST")
    private fun <C : class_3037> place(feature: String, origin: class_2338, config: C): Boolean =
        (class_7923.field_41144.method_10223(id(feature)) as class_3031<C>)
            .method_13151(class_5821(level, class_5819.method_43049(7L), origin, config))

    /** Fills the box with the block and hollows a cave out of it from y = caveFrom to caveTo. */
    private fun cave(block: class_2248, reach: Int, bottom: Int, top: Int, caveFrom: Int, caveTo: Int) {
        for (x in -reach..reach) for (z in -reach..reach) for (y in bottom..top) {
            if (y !in caveFrom..caveTo) level.method_8501(class_2338(x, y, z), block.method_9564())
        }
    }

    /**
     * Counts over the same square cave() fills, so a count of the rock block inside the air band
     * measures what a feature added.
     */
    private fun count(block: class_2248, reach: Int, ys: IntRange) =
        (-reach..reach).sumOf { x -> (-reach..reach).sumOf { z -> ys.count { level.method_8320(class_2338(x, it, z)).method_27852(block) } } }

    @Test
    fun `at start every feature is registered under its id`() {
        StandInHost.start()
        // The second argument is the assertion message, so a failure names the missing id.
        listOf("structure", "pointed_crystal", "large_pointed_crystal", "pointed_crystal_cluster", "mossy_carpet", "sulfur_spike",
            "sulfur_spike_cluster", "icicle_cluster", "large_icicle", "sulfur_pool", "sulfur_spring", "ice_crevasse", "sequence")
            .forEach { assertNotNull(class_7923.field_41144.method_10223(id(it)), it) }
        assertNotNull(class_7923.field_41151.method_10223(id("poplar_trunk_placer")))
        assertNotNull(class_7923.field_41150.method_10223(id("poplar_foliage_placer")))
        assertNotNull(class_7923.field_41153.method_10223(id("shelf_mushroom")))
        assertNotNull(class_7923.field_41147.method_10223(id("cave_den")))
    }

    @Test
    fun `crystal and moss features place their blocks in a cave, and nothing where there is no room`() {
        StandInHost.start()
        // Both optional arguments are empty, so the pointed crystal runs with only the four float
        // settings.
        val pointed = PointedCrystalConfiguration(0f, 0.7f, 0.5f, 0.5f, Optional.empty(), Optional.empty())
        // The sandstone directly above the origin is the support the crystal hangs from, so its
        // tip points field_11033.
        level.method_8501(class_2338(0, 61, 0), DeltaBlocks.DESERT_SANDSTONE.method_9564())
        assertTrue(place("pointed_crystal", class_2338(0, 60, 0), pointed))
        assertEquals(class_2350.field_11033, level.method_8320(class_2338(0, 60, 0)).method_11654(PointedCrystalBlock.TIP_DIRECTION))
        // At (5, 60, 5) nothing surrounds the origin, and the feature places nothing and leaves
        // air.
        assertFalse(place("pointed_crystal", class_2338(5, 60, 5), pointed))
        assertTrue(level.method_8320(class_2338(5, 60, 5)).method_26215())

        // Cobbled sand fills 100 to 104 and 125 to 130 with reach 10, leaving air from 105 to 124.
        cave(DeltaBlocks.COBBLED_SAND, 10, 100, 130, 105, 124)
        val large = LargePointedCrystalConfiguration(30, class_6019(3, 6), class_5863.uniform(1f, 1f), 0.33f,
            class_5863.uniform(0.5f, 0.5f), class_5863.uniform(0.5f, 0.5f), class_5863.uniform(0f, 0f), 40, 5f)
        // An origin at 102 sits in the solid floor, so the large crystal refuses to place and the
        // air band gains no cobbled sand.
        assertFalse(place("large_pointed_crystal", class_2338(0, 102, 0), large))
        assertEquals(0, count(DeltaBlocks.COBBLED_SAND, 10, 105..124))
        // From mid-cave at 114 the formation adds cobbled sand both in the lower part, 105 to 110,
        // and in the upper part, 119 to 124, of the cave.
        assertTrue(place("large_pointed_crystal", class_2338(0, 114, 0), large))
        assertTrue(count(DeltaBlocks.COBBLED_SAND, 10, 105..110) > 0 && count(DeltaBlocks.COBBLED_SAND, 10, 119..124) > 0)

        // A narrow sandstone cave with reach 4 and air from 152 to 165 holds the cluster, which
        // must place more than four crystals.
        cave(DeltaBlocks.DESERT_SANDSTONE, 4, 150, 170, 152, 165)
        val cluster = CrystalClusterConfiguration(30, class_6019(4, 6), class_6019(2, 3), 1, 4, class_6019(0, 0),
            class_5863.uniform(1f, 1f), class_5863.uniform(0f, 0f), 1f, 2, 3, Optional.empty(), Optional.empty(), true, true)
        assertTrue(place("pointed_crystal_cluster", class_2338(0, 158, 0), cluster))
        assertTrue(count(DeltaBlocks.POINTED_CRYSTAL, 4, 152..165) > 4)

        // Moss carpet needs the sandstone under its origin. At (30, 64, 0), with nothing below, it
        // fails.
        level.method_8501(class_2338(20, 63, 0), DeltaBlocks.DESERT_SANDSTONE.method_9564())
        assertTrue(place("mossy_carpet", class_2338(20, 64, 0), class_3111.field_24894))
        assertTrue(level.method_8320(class_2338(20, 64, 0)).method_27852(DeltaBlocks.PALE_MOSS_CARPET))
        assertFalse(place("mossy_carpet", class_2338(30, 64, 0), class_3111.field_24894))
    }

    @Test
    fun `the poplar trunk and foliage placers and the shelf mushroom decorator grow a poplar`() {
        StandInHost.start()
        // Answers block and fluid predicates straight from the level, reports no block entities,
        // and returns the queried position unchanged for any heightmap lookup.
        val reader = object : class_3746 {
            override fun method_16358(pos: class_2338, predicate: Predicate<class_2680>) = predicate.test(level.method_8320(pos))
            override fun method_35237(pos: class_2338, predicate: Predicate<class_3610>) = predicate.test(level.method_8316(pos))
            override fun <T : class_2586> method_35230(pos: class_2338, type: class_2591<T>) = Optional.empty<T>()
            override fun method_8598(type: class_2902.class_2903, pos: class_2338) = pos
        }
        val setter = BiConsumer<class_2338, class_2680> { pos, state -> level.method_8501(pos, state) }
        // The trunk is decoded from a plain map. A base height of 8 with both random parts 0 gives
        // a trunk of exactly 8.
        val trunk = TreePlacers.POPLAR_TRUNK_PLACER.method_28908().decode(mapOf("base_height" to 8, "height_rand_a" to 0, "height_rand_b" to 0))
        // The foliage has radius 1 and offset 0, and a height range from 5 to 5 that always yields
        // 5.
        val foliage = TreePlacers.POPLAR_FOLIAGE_PLACER.method_28849()
            .decode(mapOf("radius" to 1, "offset" to 0, "height" to mapOf("min_inclusive" to 5, "max_inclusive" to 5)))
        val config = class_4643(class_4651.method_38432(DeltaBlocks.POPLAR_LOG), trunk, class_4651.method_38432(DeltaBlocks.RED_POPLAR_LEAVES), foliage)
        val random = class_5819.method_43049(3L)
        val base = class_2338(40, 65, 40)
        // The trunk placer writes logs through setter and returns the attachment points that the
        // foliage placer works from.
        val attachments = trunk.method_26991(reader, setter, random, trunk.method_26993(random), base, config)
        // The sink writes leaves straight into the level, and method_49239 always answers false.
        val sink = object : class_4647.class_8179 {
            override fun method_49240(pos: class_2338, state: class_2680) { level.method_8501(pos, state) }
            override fun method_49239(pos: class_2338) = false
        }
        // Each attachment gets the trunk height 8 and a foliage height of 5.
        attachments.forEach { foliage.method_27385(reader, sink, random, config, 8, it, 5, foliage.method_23452(random, 8)) }
        // With base height 8, logs fill base to base + 7 and leaves sit at base + 8, on top of the
        // trunk.
        assertTrue((0 until 8).all { level.method_8320(base.method_10086(it)).method_27852(DeltaBlocks.POPLAR_LOG) })
        assertTrue(level.method_8320(base.method_10086(8)).method_27852(DeltaBlocks.RED_POPLAR_LEAVES))
        // Leaves reach one block out at height 6, but (1, 3, 1) stays air.
        assertTrue(level.method_8320(base.method_10069(1, 6, 0)).method_27852(DeltaBlocks.RED_POPLAR_LEAVES))
        assertTrue(level.method_8320(base.method_10069(1, 3, 1)).method_26215())

        val decorator = TreePlacers.SHELF_MUSHROOM_DECORATOR.method_28894().decode(mapOf("probability" to 1.0))
        // Probability 1.0 with the three lowest logs as the log set and empty leaf and root sets
        // means every log is decorated.
        decorator.method_23469(class_4662.class_7402(reader, setter, random, (0 until 3).map { base.method_10086(it) }.toSet(), setOf(), setOf()))
        // Counts mushrooms on the field_11062 sides of the three logs, and the total of exactly 3
        // means one per log.
        assertEquals(3, class_2350.class_2353.field_11062.sumOf { d -> (0 until 3).count { level.method_8320(base.method_10086(it).method_10093(d)).method_27852(DeltaBlocks.SHELF_MUSHROOM) } })
    }

    @Test
    fun `crystal columns run base to tip, and a structure configuration needs a structure and fills its defaults`() {
        StandInHost.start()
        // Collects the THICKNESS of each state buildBaseToTipColumn emits, so the list is the
        // column read from base to tip.
        fun column(height: Int, merge: Boolean) = mutableListOf<class_5691>().also { out ->
            PointedCrystalUtils.buildBaseToTipColumn(class_2350.field_11033, height, merge) { out += it.method_11654(PointedCrystalBlock.THICKNESS) }
        }
        // A height-5 column without merge yields five values with field_28068 at the base and
        // field_28065 at the tip. A height-2 column with merge yields field_28066 then
        // field_28064.
        assertEquals(listOf(class_5691.field_28068, class_5691.field_28067, class_5691.field_28067, class_5691.field_28066, class_5691.field_28065), column(5, false))
        assertEquals(listOf(class_5691.field_28066, class_5691.field_28064), column(2, true))
        // getCrystalHeight returns exactly 0.0 for the arguments 5.0, 2.0, 1.0 and 0.5.
        assertEquals(0.0, PointedCrystalUtils.getCrystalHeight(5.0, 2.0, 1.0, 0.5))

        // An empty structures list is rejected with an IllegalArgumentException during decoding.
        assertThrows(IllegalArgumentException::class.java) { DeltaFeatureConfiguration.CODEC.decode(mapOf("structures" to listOf<String>(), "processors" to listOf<Any>())) }
        val config = DeltaFeatureConfiguration.CODEC.decode(mapOf("structures" to listOf("delta:den"), "processors" to listOf<Any>()))
        // With only structures and processors given, the decoded config falls back to 8, 24 and 1
        // and has no support block.
        assertEquals(listOf(8, 24, 1), listOf(config.clearBaseHeight, config.organicSupportDepth, config.placementsPerOrigin))
        assertFalse(config.organicSupportBlock.isPresent)
    }
}
