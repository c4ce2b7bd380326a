/*
 * Drives the client's Pokedex through packets and screens on a started host. Data packets fill the
 * shared PokedexData maps, and the Pokedex screen builds its evolution, location and research
 * widgets from that data. Size labels and icons come from DeltaSizeDisplay and DeltaSizeCategory,
 * and ModifiedSearchFilter matches entries by tutor moves, abilities and names. Each test puts its
 * state in through host.deliver or the registries before reading it back, so the delivers and
 * screen opens run in a fixed order.
 */
package com.dorsalio.deltaclient.pokedex

import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry
import com.cobblemon.mod.common.api.pokedex.filter.SearchByType
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.gui.pokedex.ModifiedSearchFilter
import com.dorsalio.deltaclient.gui.widgets.EvolutionScrollingWidget
import com.dorsalio.deltaclient.gui.widgets.LocationScrollingWidget
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.PokemonSizeCategory
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.gui.widgets.ResearchTaskScrollingWidget
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.pokemon.DeltaSizeCategory
import com.dorsalio.deltaclient.pokemon.DeltaSizeDisplay
import io.netty.buffer.Unpooled
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PokedexDataTest {
    /**
     * JUnit makes a new instance for each test by default, so this starts a host before every test
     * method.
     */
    private val host = StandInHost.start()

    @Test
    fun `the evolution, location, egg group, tutor and implemented packets fill PokedexData`() {
        val evolution = PokedexData.EvolutionData("cobblemon:vaporeon", "normal", emptyList(), "item_interact", "water_stone")
        host.deliver(EvolutionDataPacket(mutableMapOf(133 to PokedexData.SpeciesEvolutionData(mutableMapOf("normal" to listOf(evolution))))))
        host.deliver(LocationDataPacket(mutableMapOf(133 to listOf(PokedexData.LocationData("eevee", emptySet(), "grounded", "common", "10-20", null, null)))))
        // An egg group entry with an empty map still records species 133, as the key check below
        // expects.
        host.deliver(EggGroupDataPacket(mapOf(133 to PokedexData.EggGroupData(emptyMap()))))
        host.deliver(TutorLearnsetDataPacket(mapOf(133 to PokedexData.TutorLearnsetData(mapOf("normal" to listOf(1, 2))))))
        // Species 134 has no other data here; only its place in the implemented set is checked.
        host.deliver(ImplementedDataPacket(setOf(133, 134)))

        assertEquals(listOf(evolution), PokedexData.evolutions[133]!!.forms["normal"])
        assertEquals("10-20", PokedexData.locations[133]!!.single().level)
        assertEquals(setOf(133), PokedexData.eggGroups.keys)
        assertEquals(listOf(1, 2), PokedexData.tutorLearnset[133]!!.tutorMoves["normal"])
        assertEquals(setOf(133, 134), PokedexData.implemented)
    }

    @Test
    fun `the Pokedex shows the species' evolutions and locations, asks for research tasks once and shows the synced tasks`() {
        // The handshake reply is delivered before any data arrives or any screen opens.
        host.deliver(HandshakeResponsePacket(true))
        PokemonSpecies.register(Species("Eevee", nationalPokedexNumber = 133))
        val evolution = PokedexData.EvolutionData("cobblemon:vaporeon", "normal", emptyList(), "item_interact", "water_stone")
        // The form key is "Normal" here, where the first test used "normal".
        host.deliver(EvolutionDataPacket(mutableMapOf(133 to PokedexData.SpeciesEvolutionData(mutableMapOf("Normal" to listOf(evolution))))))
        host.deliver(LocationDataPacket(mutableMapOf(133 to listOf(PokedexData.LocationData("eevee", emptySet(), "grounded", "common", "10-20", null, null)))))
        host.client().method_1507(ModifiedPokedexGUI(PokedexType.RED, null, null))
        // The screen is opened twice, first with no species and then on Eevee, yet the check below
        // allows exactly one research request.
        host.client().method_1507(ModifiedPokedexGUI(PokedexType.RED, cobblemonResource("eevee"), null))
        assertEquals(1, host.sent().count { it is ResearchSyncRequestPacket })
        val gui = host.client().field_1755 as ModifiedPokedexGUI
        // The single() calls show that each widget holds only the one evolution and the one
        // location delivered above.
        assertEquals(evolution, (gui.evolutionWidget.method_25396().single() as EvolutionScrollingWidget.EvolutionWidgetEntry).evolution)
        assertEquals("10-20", (gui.locationWidget.method_25396().single() as LocationScrollingWidget.LocationWidgetEntry).data.level)

        // Completed count 1, one task for species 133: not completed, one CATCH objective at 2 of 3.
        val wire = Unpooled.buffer().writeInt(1).writeInt(1).writeInt(133).writeBoolean(false).writeInt(1).writeInt(0).writeInt(2).writeInt(3)
        // The payload goes in as raw bytes under the packet's id, so the decoding is tested too,
        // and the host must report the payload as handled.
        assertTrue(host.deliverBytes(ResearchTaskSyncPacket.ID.comp_2242(), wire))
        val row = gui.researchWidget.method_25396().single() as ResearchTaskScrollingWidget.ResearchTaskWidgetEntry
        // Objective type 0 shows as "Catch" on the left, and the progress shows as current/target
        // on the right.
        assertEquals("Catch" to "2/3", row.leftText to row.rightText)
        // The leading int of the payload becomes the completed count.
        assertEquals(1, PokedexData.researchTasksCompleted)
    }

    @Test
    fun `size tiers band the rounded scale, alphas keep their scale under the Alpha name`() {
        val pokemon = Pokemon(java.util.UUID.randomUUID(), net.minecraft.class_2561.method_43470("Eevee"), 1, 1)
        // 1.249 rounds to 1.25, which the label prints and which falls in the Big band.
        pokemon.scaleModifier = 1.249f
        assertEquals("cobblemon.size_category.prefix Big (1.25)", DeltaSizeDisplay.label(pokemon).string)
        assertEquals("textures/gui/summary/icon_size_big.png", DeltaSizeDisplay.icon(pokemon).method_12832())
        // The alpha aspect swaps the band name for Alpha but keeps the scale, and the icon then
        // comes from the cobblemon namespace.
        pokemon.aspects = setOf("alpha")
        assertEquals("cobblemon.size_category.prefix Alpha (1.25)", DeltaSizeDisplay.label(pokemon).string)
        assertEquals("cobblemon", DeltaSizeDisplay.icon(pokemon).method_12836())

        assertEquals(DeltaSizeCategory.TINY, DeltaSizeCategory.fromScale(0.6f))
        assertEquals(DeltaSizeCategory.EXTRAORDINARY, DeltaSizeCategory.fromScale(0.75f))
        // 1.004 rounds to 1.00, so it counts as Normal and not as a band above it.
        assertEquals(DeltaSizeCategory.NORMAL, DeltaSizeCategory.fromScale(1.004f))
        // formatScale drops trailing zeros, so 1.2 prints as "1.2".
        assertEquals("1.2", DeltaSizeCategory.formatScale(1.2f))
        // The companion mixin's answer: out-of-band scales take the slot on their side of 1.
        assertEquals(PokemonSizeCategory.XS, DeltaSizeCategory.fromScale(0.3f).cobblemonSlot(0.3f))
        assertEquals(PokemonSizeCategory.XL, DeltaSizeCategory.fromScale(2f).cobblemonSlot(2f))
        // A scale of exactly 1 maps to the middle slot M.
        assertEquals(PokemonSizeCategory.M, DeltaSizeCategory.fromScale(1f).cobblemonSlot(1f))
    }

    @Test
    fun `the Pokedex search matches tutor moves from the Pokedex data, abilities and names`() {
        Moves.register(MoveTemplate("volt_tackle", 344))
        PokemonSpecies.register(Species("Pikachu", standardForm = FormData(abilities = listOf(HiddenAbility(AbilityTemplate("lightning_rod")))), nationalPokedexNumber = 25))
        // Pikachu's tutor list holds only move 344, registered above as volt_tackle, so a move
        // search can find it only through this packet's data.
        host.deliver(TutorLearnsetDataPacket(mapOf(25 to PokedexData.TutorLearnsetData(mapOf("Normal" to listOf(344))))))
        // An anonymous manager with nothing overridden is enough for these searches.
        val manager = object : AbstractPokedexManager() {}
        val pikachu = PokedexEntry(cobblemonResource("pikachu"))
        fun matches(search: String, type: SearchByType, entry: PokedexEntry = pikachu) = ModifiedSearchFilter(manager, search, type).test(entry)

        // Spaces and capitals are ignored, so " VOLT " still matches volt_tackle.
        assertTrue(matches(" VOLT ", SearchByType.MOVES))
        assertTrue(!matches("surf", SearchByType.MOVES))
        assertTrue(matches("lightning", SearchByType.ABILITIES))
        assertTrue(matches("pikachu", SearchByType.SPECIES))
        // An empty search with the drops filter passes even a species that was never registered.
        assertTrue(matches("", SearchByType.DROPS, PokedexEntry(cobblemonResource("missingno"))))
        // The name search fails for missingno, because no species of that name is registered.
        assertTrue(!matches("a", SearchByType.SPECIES, PokedexEntry(cobblemonResource("missingno"))))
    }
}
