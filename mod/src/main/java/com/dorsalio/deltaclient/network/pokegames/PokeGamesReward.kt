/*
 * Data class pairing a reward label with its points; equality compares both fields.
 */
package com.dorsalio.deltaclient.network.pokegames

data class PokeGamesReward(
    val label: String,
    val points: Int,
)
