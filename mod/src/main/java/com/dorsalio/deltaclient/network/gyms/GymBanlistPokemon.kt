/*
 * Holds species, aspect strings and display name for one banlist row.
 */
package com.dorsalio.deltaclient.network.gyms

data class GymBanlistPokemon(
    val species: String,
    val aspects: List<String>,
    val displayName: String
)
