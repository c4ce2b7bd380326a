package com.dorsalio.deltaclient.pokedex

import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PokedexDataTest {
    private val host = StandInHost.start()

    @Test
    fun `the evolution, location, egg group, tutor and implemented packets fill PokedexData`() {
        val evolution = PokedexData.EvolutionData("cobblemon:vaporeon", "normal", emptyList(), "item_interact", "water_stone")
        host.deliver(EvolutionDataPacket(mutableMapOf(133 to PokedexData.SpeciesEvolutionData(mutableMapOf("normal" to listOf(evolution))))))
        host.deliver(LocationDataPacket(mutableMapOf(133 to listOf(PokedexData.LocationData("eevee", emptySet(), "grounded", "common", "10-20", null, null)))))
        host.deliver(EggGroupDataPacket(mapOf(133 to PokedexData.EggGroupData(emptyMap()))))
        host.deliver(TutorLearnsetDataPacket(mapOf(133 to PokedexData.TutorLearnsetData(mapOf("normal" to listOf(1, 2))))))
        host.deliver(ImplementedDataPacket(setOf(133, 134)))

        assertEquals(listOf(evolution), PokedexData.evolutions[133]!!.forms["normal"])
        assertEquals("10-20", PokedexData.locations[133]!!.single().level)
        assertEquals(setOf(133), PokedexData.eggGroups.keys)
        assertEquals(listOf(1, 2), PokedexData.tutorLearnset[133]!!.tutorMoves["normal"])
        assertEquals(setOf(133, 134), PokedexData.implemented)
    }
}
