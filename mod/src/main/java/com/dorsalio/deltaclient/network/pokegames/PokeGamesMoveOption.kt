/*
 * Data class holding one move's id, display name, type, category, pp, power and accuracy.
 */
package com.dorsalio.deltaclient.network.pokegames

data class PokeGamesMoveOption(
    val id: String,
    val displayName: String,
    val type: String,
    val category: String,
    val pp: Int,
    val power: Int,
    val accuracy: Int,
)
