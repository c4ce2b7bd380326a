/*
 * Holds a match UUID, a display number and two player names, either of which may be null.
 */
package com.dorsalio.deltaclient.network.tournament

import java.util.UUID

data class TournamentSpectatableMatch(
    val matchId: UUID,
    val displayNumber: Int,
    val player1Name: String?,
    val player2Name: String?
)
