/*
 * The mod's Pokédex screen, opened in place of Cobblemon's PokedexGUI with the same type, first
 * species and block position (MinecraftMixin swaps it in). Only what the built callers use: the
 * wiki search opens it on a hit's species and passes true as the last argument; the research task
 * sync handler refreshes its research task list (ResearchTaskScrollingWidget) from PokedexData.
 * Beside it, the evolution and location widgets show the first species' PokedexData entries.
 */
package com.dorsalio.deltaclient.gui.pokedex

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI
import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.cobblemon.mod.common.pokemon.Species
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.widgets.EvolutionScrollingWidget
import com.dorsalio.deltaclient.gui.widgets.LocationScrollingWidget
import com.dorsalio.deltaclient.gui.widgets.ResearchTaskScrollingWidget
import net.minecraft.class_2338
import net.minecraft.class_2960

class ModifiedPokedexGUI @JvmOverloads constructor(
    type: PokedexType,
    initSpecies: class_2960?,
    blockPos: class_2338?,
    /** True when the wiki search opened it; the mixin's swap leaves it false. */
    val openedFromWiki: Boolean = false,
) : PokedexGUI(type, initSpecies, blockPos) {

    /** The evolutions, spawn locations and research tasks of the first species, right of the centre. */
    lateinit var evolutionWidget: EvolutionScrollingWidget
        private set
    lateinit var locationWidget: LocationScrollingWidget
        private set
    lateinit var researchWidget: ResearchTaskScrollingWidget
        private set

    override fun method_25426() {
        super.method_25426()
        val left = field_22789 / 2 + 8
        val top = (field_22790 - 207) / 2
        evolutionWidget = method_37063(EvolutionScrollingWidget(left, top + 20))
        locationWidget = method_37063(LocationScrollingWidget(left, top + 80, this))
        researchWidget = method_37063(ResearchTaskScrollingWidget(left, top + 140))
        initSpecies?.let { PokemonSpecies.getByIdentifier(it) }?.let(::showSpecies)
        // Research tasks are asked for once per session; the sync handler then refreshes this list.
        DeltaClient.requestResearchSync()
    }

    /** Fills the evolution and location widgets for the species and points the research list at it. */
    private fun showSpecies(species: Species) {
        evolutionWidget.setSpeciesAndForm(species, species.standardForm)
        locationWidget.setSpecies(species)
        researchWidget.dexNumber = species.nationalPokedexNumber
        researchWidget.setEntries()
    }

    /** Rebuilds the research task list from PokedexData after a sync. */
    fun refreshResearchData() {
        if (::researchWidget.isInitialized) researchWidget.setEntries()
    }
}
