/*
 * Round-trips a LocationDataPacket through the registered server-to-client codec. Species 25 has
 * two entries: one with a condition and anticondition that set many different ConditionData
 * fields, and one with both null. Species 26 has an empty list and must be missing after decoding.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.dorsalio.deltaclient.pokedex.PokedexData
import io.netty.buffer.Unpooled
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LocationDataPacketTest {
    @Test
    fun `the registered location codec keeps every condition field in place and drops species without entries`() {
        StandInHost.start()
        val codec = PayloadTypeRegistry.playS2C().codec(LocationDataPacket.ID.comp_2242())
        // Many fields of different types are set, so any two written or read in swapped positions
        // would break the equality check.
        val condition = PokedexData.ConditionData(minSkyLight = 3, biomes = listOf("minecraft:plains"), canSeeSky = true,
            maxLight = 7, moonPhase = "full", maxY = 64, structures = listOf("village"), maxDepth = 5, fluid = "water", isSlimeChunk = false)
        val anticondition = PokedexData.ConditionData(isRaining = true, neededBaseBlocks = emptyList())
        val entries = listOf(
            PokedexData.LocationData("plains", setOf("shiny"), "grounded", null, "5-10", condition, anticondition),
            PokedexData.LocationData("cave", emptySet(), "seafloor", "rare", "20", null, null),
        )
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, LocationDataPacket(mapOf(25 to entries, 26 to emptyList())))
        val decoded = codec.decode(buf) as LocationDataPacket
        // Species 26 does not come back, because its list was empty.
        assertEquals(mapOf(25 to entries), decoded.locations)
        assertEquals(0, buf.readableBytes())
    }
}
