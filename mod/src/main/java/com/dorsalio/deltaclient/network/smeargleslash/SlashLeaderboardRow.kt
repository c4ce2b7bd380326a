package com.dorsalio.deltaclient.network.smeargleslash

import java.util.UUID

/** One leaderboard row. */
data class SlashLeaderboardRow(
    val playerId: UUID,
    val playerName: String,
    val furthestRound: Int,
    val bestCombo: Int,
    val bestScore: Int,
)
