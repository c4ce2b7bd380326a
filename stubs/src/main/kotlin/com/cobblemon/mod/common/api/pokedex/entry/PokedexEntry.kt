// Stand-in for Cobblemon's PokedexEntry (one Pokédex entry: a species and its forms): only the
// members this mod calls.
package com.cobblemon.mod.common.api.pokedex.entry

import net.minecraft.class_2960

class PokedexEntry(val speciesId: class_2960, val forms: List<PokedexForm> = emptyList())
