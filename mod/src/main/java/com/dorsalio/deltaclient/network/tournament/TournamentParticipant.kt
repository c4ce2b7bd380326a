/*
 * Pairs an entry ID with a player ID, display name and seed.
 */
package com.dorsalio.deltaclient.network.tournament

import java.util.UUID

data class TournamentParticipant(
    val entryId: UUID,
    val playerId: UUID,
    val name: String,
    val seed: Int
)
