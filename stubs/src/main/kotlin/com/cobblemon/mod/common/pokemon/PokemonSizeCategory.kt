// Stand-in for Cobblemon's PokemonSizeCategory (the size slots shown for a Pokémon): only the
// members this mod calls.
package com.cobblemon.mod.common.pokemon

enum class PokemonSizeCategory {
    XS,
    S,
    M,
    L,
    XL,
}
