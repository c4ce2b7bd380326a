/*
 * Immutable rule option carrying plain string lists per category; the two typed entry lists
 * default to empty, so callers may leave them out.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentRuleOption(
    val id: String,
    val displayName: String,
    val pokemon: List<String>,
    val abilities: List<String>,
    val moves: List<String>,
    val items: List<String>,
    val incompatible: List<String>,
    val pokemonEntries: List<TournamentRulePokemon> = emptyList(),
    val itemEntries: List<TournamentRuleItem> = emptyList(),
)
