package com.dorsalio.deltaclient.network.ranked

/**
 * Snapshot of a player's ranked stats.
 *
 * @property elo current ELO.
 * @property lastMatchEloDelta signed change in the most recent match.
 */
data class RankedStats(
    val elo: Int,
    val rank: Int,
    val peakElo: Int,
    val wins: Int,
    val losses: Int,
    val winStreak: Int,
    val lastMatchEpochMillis: Long,
    val lastMatchWon: Boolean = false,
    val lastMatchEloDelta: Int = 0,
    val exp: Int,
    val daily: List<RankedTaskProgress> = emptyList(),
    val weekly: List<RankedWeeklyTaskProgress> = emptyList(),
    val currentWeek: Int = 0,
    val seasonWeeks: Int = 0,
    val claimableCount: Int = 0,
)
