/*
 * Immutable record of a species, its aspect strings and a display name.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentRulePokemon(
    val species: String,
    val aspects: List<String>,
    val displayName: String
)
