// Stand-in for Cobblemon's PokedexForm (a form shown in a Pokédex entry): only the members this mod
// calls.
package com.cobblemon.mod.common.api.pokedex.entry

class PokedexForm(val displayForm: String)
