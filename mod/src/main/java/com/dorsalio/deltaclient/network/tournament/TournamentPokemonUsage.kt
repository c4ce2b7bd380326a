/*
 * Immutable usage record for one keyed entry, holding two use counts, usage value lists per
 * category and partner entries; the generated equality compares every field, lists included.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentPokemonUsage(
    val pokemonKey: String,
    val species: String,
    val form: String,
    val aspects: List<String>,
    val displayName: String,
    val pokemonUses: Int,
    val teamUses: Int,
    val abilities: List<TournamentUsageValue>,
    val natures: List<TournamentUsageValue>,
    val moves: List<TournamentUsageValue>,
    val heldItems: List<TournamentUsageValue>,
    val teraTypes: List<TournamentUsageValue>,
    val partners: List<TournamentUsagePartner>,
)
