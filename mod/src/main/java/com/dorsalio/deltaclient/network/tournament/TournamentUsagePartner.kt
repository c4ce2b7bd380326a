/*
 * Immutable record of one partner entry: key, species, form, aspects, display name and a use
 * count.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentUsagePartner(
    val pokemonKey: String,
    val species: String,
    val form: String,
    val aspects: List<String>,
    val displayName: String,
    val uses: Int
)
