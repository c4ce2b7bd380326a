/*
 * Describes one bracket match as plain values, with bracket type, state and issue severity stored
 * as Ints whose meanings are the companion constants.
 */
package com.dorsalio.deltaclient.network.tournament

import java.util.UUID

/**
 * All participant, winner, loser and source match IDs are nullable, and issueAtEpochMillis is the
 * only other nullable field.
 */
data class TournamentMatch(
    val matchId: UUID,
    val round: Int,
    val position: Int,
    val bracketType: Int,
    val state: Int,
    val participant1EntryId: UUID?,
    val participant2EntryId: UUID?,
    val winnerEntryId: UUID?,
    val loserEntryId: UUID?,
    val source1MatchId: UUID?,
    val source2MatchId: UUID?,
    val issueSeverity: Int,
    val issueCode: String,
    val issueReason: String,
    val issueAtEpochMillis: Long?
) {
    /**
     * Codes for the Int fields above; nothing in this class checks a field against them.
     */
    companion object {
        // bracketType values
        const val MAIN = 0
        const val THIRD = 1

        // state values
        const val WAITING = 0
        const val READY = 1
        const val PREPARING = 2
        const val IN_PROGRESS = 3
        const val COMPLETE = 4
        const val BYE = 5

        // issueSeverity values
        const val ISSUE_NONE = 0
        const val ISSUE_WARNING = 1
        const val ISSUE_ERROR = 2
    }
}
