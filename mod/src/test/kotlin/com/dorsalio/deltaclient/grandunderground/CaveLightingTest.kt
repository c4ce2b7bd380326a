/*
 * Checks GrandUndergroundLighting.apply, which takes a packed light value and raises the part from
 * bit 20 up to a level set per biome. This happens only in a world whose id is
 * grandunderground:grandunderground. Biomes come from a registry built here and added to each
 * world's registry access. View answers block states and heights from the real world and reports
 * one fixed biome for every column through its colour-resolver call. In the shown cases an
 * original level above the biome's level is kept.
 */
package com.dorsalio.deltaclient.grandunderground

import net.fabricmc.fabric.api.client.rendering.v1.ColorResolverRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1959
import net.minecraft.class_1920
import net.minecraft.class_2338
import net.minecraft.class_2370
import net.minecraft.class_2378
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_638
import net.minecraft.class_6539
import net.minecraft.class_6880
import net.minecraft.class_7924
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CaveLightingTest {
    /**
     * A biome registry built here, holding three empty biomes under the keys the tests use.
     */
    private val biomes = class_2370<class_1959>(null, class_2960.method_60656("worldgen/biome"))
    private val ice = class_2378.method_10230(biomes, class_2960.method_60655("grandunderground", "ice_caves"), class_1959())
    private val deepDark = class_2378.method_10230(biomes, class_2960.method_60656("deep_dark"), class_1959())
    private val unlisted = class_2378.method_10230(biomes, class_2960.method_60655("grandunderground", "quiet_hollow"), class_1959())

    /** A wrapped block view over a client world whose every column is one biome. */
    private class View(val level: class_638, val biome: class_1959) : class_1920, CaveLightingView {
        override fun `delta$caveLightingLevel`() = level
        override fun method_8320(pos: class_2338): class_2680 = level.method_8320(pos)
        // Ignores the position's y and hands the fixed biome to the resolver with x and z as
        // doubles.
        override fun method_23752(pos: class_2338, resolver: class_6539) = resolver.getColor(biome, pos.method_10263().toDouble(), pos.method_10260().toDouble())
        override fun method_31607() = level.method_31607()
        override fun method_31600() = level.method_31600()
    }

    /**
     * A client world with the given id whose registry access includes the biome registry.
     */
    private fun level(namespace: String, path: String) = class_638(class_2960.method_60655(namespace, path)).also {
        it.method_30349().add(class_7924.field_41236, biomes)
    }

    @Test
    fun `in a Grand Underground cave biome the sky light is raised to its palette level, elsewhere it is unchanged`() {
        StandInHost.start()
        // Starting the host has registered at least one colour resolver.
        assertTrue(ColorResolverRegistry.resolvers().isNotEmpty())
        val caves = level("grandunderground", "grandunderground")
        val pos = class_2338(0, 20, 0)
        // Worked example: 2 shl 20 is 0x200000, and or 0x50 gives 0x200050, level 2 from bit 20 up
        // and 0x50 below; only the upper part may change.
        val packed = 2 shl 20 or 0x50
        // Ice caves are level 11; five open neighbours (up and the four sides) add one more.
        assertEquals(12 shl 20 or 0x50, GrandUndergroundLighting.apply(View(caves, ice), pos, packed))
        // Same biome but the world id is minecraft:overworld, so the value passes through
        // unchanged.
        assertEquals(packed, GrandUndergroundLighting.apply(View(level("minecraft", "overworld"), ice), pos, packed))
        // An entity's light is read from the world itself.
        caves.setBiomes { class_6880.method_40223(ice) }
        assertEquals(12 shl 20 or 0x50, GrandUndergroundLighting.apply(caves, pos, packed))
    }

    @Test
    fun `biome levels, the unlisted default and the original as a floor`() {
        val caves = level("grandunderground", "grandunderground")
        val pos = class_2338(0, 20, 0)
        // From 0, deep dark gives 4 and the unlisted biome gives the default 9.
        assertEquals(listOf(4, 9), listOf(deepDark, unlisted).map { GrandUndergroundLighting.apply(View(caves, it), pos, 0) shr 20 })
        // An original of 14 is above deep dark's 4, so it is kept.
        assertEquals(14, GrandUndergroundLighting.apply(View(caves, deepDark), pos, 14 shl 20) shr 20)
        assertTrue(GrandUndergroundLighting.isEnabled(caves))
    }
}
