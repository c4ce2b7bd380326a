/*
 * Loads the Jade plugins through WailaClientRegistration and checks the wild-Pokemon inspection
 * end to end. A wild PokemonEntity has no tooltip until a WildPokemonInspectionPacket for its UUID
 * arrives. The packet's six numbers then form the first line in HP, Atk, Def, SpA, SpD, Spe order,
 * with three lines in all. Giving the entity an owner UUID empties the tooltip again.
 */
package com.dorsalio.deltaclient.compat.jade

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.network.shoulder.WildPokemonInspectionPacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import snownee.jade.impl.WailaClientRegistration
import java.util.UUID

class JadeInspectionTest {
    private val host = StandInHost.start()

    @Test
    fun `the jade entrypoint registers the inspection and a packet fills a wild Pokemon's tooltip`() {
        val jade = WailaClientRegistration.loadPlugins()
        val wild = PokemonEntity(host.client().field_1687, Pokemon(UUID.randomUUID(), class_2561.method_43470("Eevee"), 10, 10))
        assertTrue(jade.tooltipFor(wild).isEmpty())

        host.deliver(WildPokemonInspectionPacket(wild.method_5667(), listOf(31, 0, 12, 5, 20, 31), class_2960.method_60655("cobblemon", "timid"), "adaptability"))
        assertEquals("HP 31  Atk 0  Def 12  SpA 5  SpD 20  Spe 31", jade.tooltipFor(wild).first())
        assertEquals(3, jade.tooltipFor(wild).size)

        wild.ownerUuid = host.client().field_1724.method_5667()
        assertTrue(jade.tooltipFor(wild).isEmpty())
    }
}
