// Stand-in for Cobblemon's SpeciesDexRecord (one species' Pokédex progress): only the members this
// mod calls.
package com.cobblemon.mod.common.api.pokedex

class SpeciesDexRecord(var knowledge: PokedexEntryProgress)
