/*
 * Bundles battle and team counts, a usage list, a nullable detail key and a truncated flag.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentUsageStats(
    val battleCount: Int,
    val teamCount: Int,
    val pokemon: List<TournamentPokemonUsage>,
    val detailPokemonKey: String?,
    val truncated: Boolean
)
