// Stand-in for Cobblemon's AbstractPokedexManager (a player's Pokédex progress): only the members
// this mod calls. It keeps one record per species id.
package com.cobblemon.mod.common.api.pokedex

import net.minecraft.class_2960

abstract class AbstractPokedexManager {
    val speciesRecords = mutableMapOf<class_2960, SpeciesDexRecord>()

    /** The species' record, or null when the Pokédex has none. */
    fun getSpeciesRecord(speciesId: class_2960): SpeciesDexRecord? = speciesRecords[speciesId]
}
