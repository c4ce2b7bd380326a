/*
 * Data class holding a participant's name, whether they are alive, and their points.
 */
package com.dorsalio.deltaclient.network.pokegames

data class PokeGamesParticipant(
    val name: String,
    val alive: Boolean,
    val points: Int,
)
