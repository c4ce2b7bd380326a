/*
 * Extension checks on a Pokédex manager that compare a species record's knowledge with one exact
 * progress value; a missing record gives false.
 */
package com.dorsalio.deltaclient.util

import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress

import net.minecraft.class_2960

fun AbstractPokedexManager.hasActuallyCaught(speciesId: class_2960): Boolean {
    return this.getSpeciesRecord(speciesId)?.knowledge == PokedexEntryProgress.OWNED
}

/**
 * Matches SEEN exactly, so a species already at OWNED returns false here.
 */
fun AbstractPokedexManager.hasActuallySeen(speciesId: class_2960): Boolean {
    return this.getSpeciesRecord(speciesId)?.knowledge == PokedexEntryProgress.SEEN
}
