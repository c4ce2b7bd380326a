// Stand-in for Cobblemon's PokedexEntryProgress (how far a species is known): only the members this
// mod calls.
package com.cobblemon.mod.common.api.pokedex

enum class PokedexEntryProgress {
    SEEN,
    OWNED,
}
