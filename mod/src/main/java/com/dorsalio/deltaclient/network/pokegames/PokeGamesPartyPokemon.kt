/*
 * Data class for one party slot: species id, display name, aspect strings and current move
 * strings.
 */
package com.dorsalio.deltaclient.network.pokegames

data class PokeGamesPartyPokemon(
    val slot: Int,
    val speciesId: String,
    val displayName: String,
    val aspects: List<String>,
    val currentMoves: List<String>,
)
