// Stand-in for Cobblemon's SearchByType (what the Pokédex search matches): only the members this
// mod calls.
package com.cobblemon.mod.common.api.pokedex.filter

enum class SearchByType {
    SPECIES,
    ABILITIES,
    MOVES,
    DROPS,
}
