// Stand-in for Cobblemon's PokemonRenderer (draws Pokémon entities): only the members this mod calls.
package com.cobblemon.mod.common.client.render.pokemon

class PokemonRenderer
