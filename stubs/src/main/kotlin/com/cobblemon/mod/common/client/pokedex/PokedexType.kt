// Stand-in for Cobblemon's PokedexType (the colour of a Pokédex): only the members this mod calls.
package com.cobblemon.mod.common.client.pokedex

enum class PokedexType {
    RED,
}
