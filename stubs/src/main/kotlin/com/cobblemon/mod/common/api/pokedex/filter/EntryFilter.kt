// Stand-in for Cobblemon's EntryFilter (a test the Pokédex list applies to its entries): only the
// members this mod calls.
package com.cobblemon.mod.common.api.pokedex.filter

import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry

abstract class EntryFilter {
    abstract fun test(entry: PokedexEntry): Boolean
}
