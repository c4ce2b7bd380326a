package com.dorsalio.deltaclient.network.gts

import java.util.UUID

/** PC Pokémon candidate located at a given box and slot. */
data class GtsPcPokemonData(
    val pokemonId: UUID,
    val box: Int,
    val slot: Int,
    val pokemon: GtsPokemonData,
)
