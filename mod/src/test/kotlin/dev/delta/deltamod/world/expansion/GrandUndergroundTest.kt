/*
 * Tests the grandunderground cave generation from registration to placement. Each per-family
 * feature runs in a fake cave built by cave() over a biome lookup set with setBiomes. The asserts
 * check that a family changes only its own biome's columns, and only inside the grandunderground
 * dimension. The later tests decode the regional and province biome sources and the biome cave
 * density function and sample them directly. biome() caches one holder per path, so every lookup
 * of a name returns the same instance.
 */
package dev.delta.deltamod.world.expansion

import dev.delta.deltamod.blocks.DeltaBlocks
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1959
import net.minecraft.class_1966
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_3031
import net.minecraft.class_3037
import net.minecraft.class_3111
import net.minecraft.class_3218
import net.minecraft.class_3481
import net.minecraft.class_5321
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_6544
import net.minecraft.class_6862
import net.minecraft.class_6880
import net.minecraft.class_6910
import net.minecraft.class_6953
import net.minecraft.class_7923
import net.minecraft.class_7924
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GrandUndergroundTest {
    private val level = class_3218()
    private fun id(path: String) = class_2960.method_60655("delta", path)
    /**
     * Builds a biome registry key in the grandunderground namespace, which is the namespace every
     * name() result below refers to.
     */
    private fun key(path: String) = class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", path))
    private val entries = HashMap<String, class_6880<class_1959>>()
    /**
     * getOrPut returns the cached holder for a repeated path, so sources and lookups given the
     * same name share one instance.
     */
    private fun biome(path: String) = entries.getOrPut(path) { class_6880.keyed(key(path), class_1959()) }
    /**
     * Reads the path of the holder's key. A holder with no key throws from get().
     */
    private fun name(entry: class_6880<class_1959>) = entry.method_40230().get().method_29177().method_12832()
    private val sampler = class_6544.class_6552()

    /**
     * Uses field_24894 as the config for features that need no settings.
     */
    private fun place(feature: String, origin: class_2338, seed: Long) = place(feature, origin, seed, class_3111.field_24894)

    @Suppress("UNCHECKED_CAST")
    private fun <C : class_3037> place(feature: String, origin: class_2338, seed: Long, config: C) =
        (class_7923.field_41144.method_10223(id(feature)) as class_3031<C>)
            .method_13151(class_5821(level, class_5819.method_43049(seed), origin, config))

    /** A grand underground cave over the chunk at x0: stone floor up to y = 60, open to a roof at y = 100. */
    private fun cave(x0: Int, roof: Int = 100) {
        // Setting the dimension on every call makes each cave valid for the family features, which
        // place nothing outside it.
        level.setDimension(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("grandunderground", "grandunderground")))
        for (x in 0..15) for (z in 0..15) {
            for (y in 50..60) level.method_8501(class_2338(x0 + x, y, z), class_2246.field_10340.method_9564())
            // With the default roof of 100 the air spans 61 to 99. A roof of 75 leaves only 61 to
            // 74.
            for (y in roof..319) level.method_8501(class_2338(x0 + x, y, z), class_2246.field_10340.method_9564())
        }
    }

    @Test
    fun `at start the cave sources, density and family features are registered, and a family feature repaints only its own biome`() {
        StandInHost.start()
        listOf("cave_provinces", "regional_caves").forEach { assertNotNull(class_7923.field_41156.method_10223(id(it))) }
        assertNotNull(class_7923.field_41160.method_10223(id("biome_cave_density")))
        listOf("fossil_galleries", "root_warren", "honeycomb_burrows", "tidal_vaults", "redstone_rift", "basalt_cathedral",
            "saltspire_cave", "moonstone_cave", "cobalt_hollow", "mycotoxic_hollow", "jungle_canopy_cave", "bamboo_ravine",
            "blossom_grotto", "autumn_hollow", "ghostwood_cave", "hanging_gardens", "mirrorlake_cave", "lost_sanctuary",
            "meteor_cavern", "poplar_cavern", "pale_oak_cavern",
        ).forEach { assertTrue(class_7923.field_41144.method_10223(id(it + "_features")) is class_3031<*>, it) }

        // This terrain is built by hand rather than by cave(): stone from 58 to 61 and a single
        // stone layer at 90.
        for (x in 0..15) for (z in 0..15) {
            for (y in 58..61) level.method_8501(class_2338(x, y, z), class_2246.field_10340.method_9564())
            level.method_8501(class_2338(x, 90, z), class_2246.field_10340.method_9564())
        }
        level.setBiomes { if (it.method_10263() < 8) biome("blossom_grotto") else biome("ice_caves") }
        // The level has no dimension set yet, so the family feature refuses to place.
        assertFalse(place("blossom_grotto_features", class_2338(0, 62, 0), 3L))
        level.setDimension(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("grandunderground", "grandunderground")))
        assertTrue(place("blossom_grotto_features", class_2338(0, 62, 0), 3L))
        // At x 2, inside blossom_grotto, the top stone at 61 becomes field_10219 or field_28681.
        // At x 12, inside ice_caves, it stays stone.
        for (z in 0..15) {
            val grown = level.method_8320(class_2338(2, 61, z))
            assertTrue(grown.method_27852(class_2246.field_10219) || grown.method_27852(class_2246.field_28681), "$grown")
            assertTrue(level.method_8320(class_2338(12, 61, z)).method_27852(class_2246.field_10340))
        }
    }

    @Test
    fun `a rock formation stands whole in a tall enough cave of its biome and not at all under a low roof`() {
        StandInHost.start()
        level.setBiomes { biome("basalt_cathedral") }
        // Counts field_23869 in the air band of the 16 × 16 chunk at x0.
        fun caps(x0: Int) = (0..15).sumOf { x -> (0..15).sumOf { z -> (61..100).count {
            level.method_8320(class_2338(x0 + x, it, z)).method_27852(class_2246.field_23869) } } }
        cave(0, 100)
        // A second cave at x 32 gets the low roof of 75 for the negative case.
        cave(32, 75)
        // Takes the first seed from 1 to 8 that places. If none does, first() throws, so the test
        // fails there.
        val placed = (1L..8L).first { place("basalt_cathedral_features", class_2338(0, 61, 0), it) }
        // Eight columns get a cap; the two at z = 2 on the outer rows are built on up into ceiling pillars.
        assertEquals(6, caps(0))
        // The same seed that succeeded under the tall roof fails under the low one and adds no
        // caps.
        assertFalse(place("basalt_cathedral_features", class_2338(32, 61, 0), placed))
        assertEquals(0, caps(32))
    }

    @Test
    fun `the poplar and pale oak caverns grow their trees from the shipped features`() {
        StandInHost.start()
        // Poplar cavern covers x below 32 and pale oak cavern the rest, so each cave gets its own
        // family.
        level.setBiomes { if (it.method_10263() < 32) biome("poplar_cavern") else biome("pale_oak_cavern") }
        cave(0)
        cave(32)
        fun count(x0: Int, vararg blocks: class_2248) = (0..15).sumOf { x -> (0..15).sumOf { z -> (61..99).count { y ->
            blocks.any(level.method_8320(class_2338(x0 + x, y, z))::method_27852) } } }
        assertTrue(place("poplar_cavern_features", class_2338(0, 61, 0), 2L))
        assertTrue(place("pale_oak_cavern_features", class_2338(32, 61, 0), 2L))
        assertTrue(count(0, DeltaBlocks.RED_POPLAR_LEAVES, DeltaBlocks.ORANGE_POPLAR_LEAVES, DeltaBlocks.YELLOW_POPLAR_LEAVES) > 0)
        assertTrue(count(32, DeltaBlocks.PALE_OAK_LEAVES) > 0)
    }

    @Test
    fun `the redstone rift, honeycomb burrows, moonstone cave and meteor cavern features each place in a cave of their own`() {
        StandInHost.start()
        val families = listOf("redstone_rift", "honeycomb_burrows", "moonstone_cave", "meteor_cavern")
        // x / 32 picks the family, so each family owns a strip 32 wide and its cave fills the
        // first 16 columns. An x of 128 or more would index past the list.
        level.setBiomes { biome(families[it.method_10263() / 32]) }
        families.forEachIndexed { i, family ->
            cave(32 * i)
            // Any seed from 1 to 8 that places is enough, and the family name is the failure
            // message.
            assertTrue((1L..8L).any { place(family + "_features", class_2338(32 * i, 61, 0), it) }, family)
        }
    }

    @Test
    fun `the amber dunes decorator turns its own biome's cave floors to sand over sandstone and leaves others`() {
        StandInHost.start()
        level.setBiomes { if (it.method_10263() < 8) biome("amber_dunes_cave") else biome("ice_caves") }
        cave(0)
        assertTrue(place("amber_dunes_cave_features", class_2338(0, 61, 0), 4L))
        for (z in 0..15) {
            val floor = level.method_8320(class_2338(3, 60, z))
            // Each floor cell at x 3 becomes one of three blocks, and the layer below it becomes
            // field_9979. At x 12, in ice_caves, the floor stays stone.
            assertTrue(listOf(class_2246.field_10102, class_2246.field_10467, class_2246.field_9979).any(floor::method_27852), "$floor")
            assertTrue(level.method_8320(class_2338(3, 59, z)).method_27852(class_2246.field_9979))
            assertTrue(level.method_8320(class_2338(12, 60, z)).method_27852(class_2246.field_10340))
        }
    }

    @Test
    fun `the spring and seared decorators repaint their own biome's cave floors and leave others`() {
        StandInHost.start()
        // Within each 32-wide strip only x % 32 below 8 is the family biome, chosen by which strip
        // holds x. For example, x 35 is seared_cave and x 44 is ice_caves.
        level.setBiomes { if (it.method_10263() % 32 < 8) biome(if (it.method_10263() < 32) "spring_cave" else "seared_cave") else biome("ice_caves") }
        cave(0)
        cave(32)
        // The spring feature takes its own Configuration, built here with false.
        assertTrue(place("spring_cave_features", class_2338(0, 61, 0), 2L, dev.delta.deltamod.world.SpringCaveFeature.Configuration(false)))
        assertTrue(place("seared_cave_features", class_2338(32, 61, 0), 2L))
        for (x0 in listOf(0, 32)) {
            // More than 8 of the 16 floor cells at x0 + 3 must change, while every cell at x0 + 12
            // stays stone.
            assertTrue((0..15).count { !level.method_8320(class_2338(x0 + 3, 60, it)).method_27852(class_2246.field_10340) } > 8)
            assertTrue((0..15).all { level.method_8320(class_2338(x0 + 12, 60, it)).method_27852(class_2246.field_10340) })
        }
    }

    @Test
    fun `the redwood and swamp groves repaint their own biome's cave floors and leave others`() {
        StandInHost.start()
        // Stone is added to the redwood floor tag and to field_25806 before placing, so the groves
        // find replaceable floor in this stone cave.
        class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("grandunderground", "redwood_floor_replaceables")).add(class_2246.field_10340)
        class_3481.field_25806.add(class_2246.field_10340)
        level.setBiomes { if (it.method_10263() % 32 < 8) biome(if (it.method_10263() < 32) "redwood_cave" else "swamp_caves") else biome("ice_caves") }
        cave(0)
        cave(32)
        assertTrue(place("redwood_cave_features", class_2338(0, 61, 0), 2L))
        assertTrue(place("swamp_caves_features", class_2338(32, 61, 0), 2L))
        for (x0 in listOf(0, 32)) {
            assertTrue((0..15).count { !level.method_8320(class_2338(x0 + 3, 60, it)).method_27852(class_2246.field_10340) } > 8)
            assertTrue((0..15).all { level.method_8320(class_2338(x0 + 12, 60, it)).method_27852(class_2246.field_10340) })
        }
    }

    @Test
    fun `the rocky desert and dazzling decorators change only their own biome's cave`() {
        StandInHost.start()
        level.setBiomes { if (it.method_10263() % 32 < 8) biome(if (it.method_10263() < 32) "rocky_desert_caves" else "dazzling_cave") else biome("ice_caves") }
        cave(0)
        cave(32)
        assertTrue(place("rocky_desert_caves_features", class_2338(0, 61, 0), 2L))
        assertTrue(place("dazzling_cave_features", class_2338(32, 61, 0), 2L, dev.delta.deltamod.world.DazzlingCaveFeature.Configuration(false)))
        // A cell counts as touched if it is non-air inside the air band 61 to 99, or non-stone
        // anywhere else from 50 to 100.
        fun touched(xs: IntRange) = xs.sumOf { x -> (0..15).sumOf { z -> (50..100).count { y ->
            val state = level.method_8320(class_2338(x, y, z))
            if (y in 61..99) !state.method_26215() else !state.method_27852(class_2246.field_10340) } } }
        for (x0 in listOf(0, 32)) {
            assertTrue(touched(x0..x0 + 7) > 8)
            // Columns 8 to 15 of each strip are ice_caves and must match cave() exactly.
            assertEquals(0, touched(x0 + 8..x0 + 15))
        }
    }

    @Test
    fun `the bioshroom and nether cave decorators grow their floors only in their own biome`() {
        StandInHost.start()
        level.setBiomes { if (it.method_10263() % 32 < 8) biome(if (it.method_10263() < 32) "bioshroom_caves" else "small_nether_caves") else biome("ice_caves") }
        cave(0)
        cave(32)
        assertTrue(place("bioshroom_caves_features", class_2338(0, 61, 0), 2L))
        assertTrue(place("nether_caves_features", class_2338(32, 61, 0), 2L))
        // Each triple is a strip origin, the ground block its family must lay, and the plants of
        // which more than four must stand on it.
        for ((x0, ground, plants) in listOf(Triple(0, class_2246.field_10402, listOf(class_2246.field_10559, class_2246.field_10251)),
                Triple(32, class_2246.field_22120, listOf(class_2246.field_22125)))) {
            // Every floor cell of the family half must become the ground block. The other half
            // must keep both its stone floor and the air above it.
            assertTrue((0..7).all { x -> (0..15).all { level.method_8320(class_2338(x0 + x, 60, it)).method_27852(ground) } })
            assertTrue((0..7).sumOf { x -> (0..15).count { z -> plants.any(level.method_8320(class_2338(x0 + x, 61, z))::method_27852) } } > 4)
            assertTrue((8..15).all { x -> (0..15).all { level.method_8320(class_2338(x0 + x, 60, it)).method_27852(class_2246.field_10340) &&
                level.method_8320(class_2338(x0 + x, 61, it)).method_26215() } })
        }
    }

    @Test
    fun `the regional source splits each cell between a family's two biomes and gives only its families`() {
        StandInHost.start()
        // Decodes the regional source with region size 64 and two families. Each family pairs a
        // large biome with a "small_" one.
        val source = class_1966.field_24713.decode(mapOf("type" to "delta:regional_caves", "region_size" to 64,
            "deep_region_size" to 64, "deep_below_y" to 0, "families" to listOf("a", "b").map {
                mapOf("large" to "grandunderground:$it", "small" to "grandunderground:small_$it")
            })) as RegionalCaveBiomeSource
        // The world seed is set before sampling, which fixes the layout of the regions.
        source.setWorldSeed(42L)
        // Samples a 64 × 64 grid at a spacing of 4 at y 4 and keeps the names that appear.
        val picked = (0 until 64).flatMap { x -> (0 until 64).map { z -> name(source.method_38109(x * 4, 4, z * 4, sampler)) } }.toSet()
        // All four biomes appear, and no name outside the families does.
        assertEquals(setOf("a", "small_a", "b", "small_b"), picked)
        // The biomes the source declares are exactly the ones sampling produced.
        assertEquals(picked, source.method_28443().map(::name).toSet())
        // The same coordinates always give the same biome.
        assertEquals(name(source.method_38109(40, 4, 40, sampler)), name(source.method_38109(40, 4, 40, sampler)))
    }

    @Test
    fun `the province source themes replaceable delegate biomes by region and passes others through`() {
        // The delegate returns plain_cave above y 0 and lush at or below it.
        val delegate = object : class_1966() {
            override fun method_28442() = null
            override fun method_49494() = java.util.stream.Stream.of(biome("lush"), biome("plain_cave"))
            override fun method_38109(x: Int, y: Int, z: Int, sampler: class_6544.class_6552) =
                if (y > 0) biome("plain_cave") else biome("lush")
        }
        // lush is marked replaceable and theme is the province pair. The next arguments are 256
        // and 1, with no optional value.
        val source = CaveProvinceBiomeSource(delegate, listOf(CaveProvinceBiomeSource.Pair(biome("lush"), biome("lush_small"))),
            listOf(CaveProvinceBiomeSource.Pair(biome("theme"), biome("theme_small"))), 256, 1, java.util.Optional.empty())
        // Deep samples spaced 64 apart along x yield both theme and lush, so some regions replace
        // the delegate's lush and others keep it.
        val deep = (0 until 64).map { name(source.method_38109(it * 64, -4, 0, sampler)) }.toSet()
        assertEquals(setOf("theme", "lush"), deep)
        // plain_cave is not replaceable, so every sample at y 4 passes through unchanged.
        assertEquals(setOf("plain_cave"), (0 until 64).map { name(source.method_38109(it * 64, 4, 0, sampler)) }.toSet())
    }

    @Test
    fun `the cave density evaluates its biome's profile once bound, and the default before`() {
        StandInHost.start()
        // Decodes the density with a default of -1.0 and a profile giving 1.0 for biome a.
        val density = class_6910.field_37059.decode(mapOf("type" to "delta:biome_cave_density", "default" to -1.0,
            "profiles" to listOf(mapOf("biomes" to listOf("grandunderground:a"), "density" to 1.0))))
        val at = { x: Int -> class_6910.class_6914(x, 0, 0) }
        // Before binding, the function has no biome lookup and returns the default.
        assertEquals(-1.0, density.method_40464(at(-8)))
        // bind wraps the router's functions with a lookup that returns a for x below 0 and b
        // otherwise.
        val router = BiomeCaveDensity.bind(class_6953(listOf(density)), { x, _, _, _ -> if (x < 0) biome("a") else biome("b") }, sampler)
        assertEquals(1.0, router.functions()[0].method_40464(at(-8)))
        // At x 8 the biome is b, which has no profile, so the default of -1.0 applies even after
        // binding.
        assertEquals(-1.0, router.functions()[0].method_40464(at(8)))
    }
}
