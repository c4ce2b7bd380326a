/*
 * Holds a summary of one finished tournament: ruleset, entrant count, top three names, completion
 * time in epoch milliseconds, and a usage-stats flag.
 */
package com.dorsalio.deltaclient.network.tournament

import java.util.UUID

data class TournamentHistoryEntry(
    val tournamentId: UUID,
    val name: String,
    val rulesetId: String,
    val participantCount: Int,
    val championName: String,
    val runnerUpName: String,
    val thirdPlaceName: String,
    val completedAtEpochMillis: Long,
    val hasUsageStats: Boolean
)
