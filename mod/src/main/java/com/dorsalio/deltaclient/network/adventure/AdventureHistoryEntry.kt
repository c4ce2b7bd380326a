/*
 * Holds the record of one finished adventure attempt: mode, difficulty, starter, rounds reached,
 * score, outcome and partner.
 */
package com.dorsalio.deltaclient.network.adventure

/**
 * As a data class, its equality and copy cover every field, rogueCoins included.
 */
data class AdventureHistoryEntry(
    val attemptId: Int,
    val endedAtMs: Long,
    val mode: String,
    val difficulty: String,
    val starterSpeciesId: String,
    val starterAspects: List<String>,
    val finalRound: Int,
    val maxRound: Int,
    val score: Int,
    val victory: Boolean,
    val outcome: String,
    val partnerName: String,
    val best: Boolean,
    /**
     * Rogue Coins for the run, or -1 when not recorded.
     */
    val rogueCoins: Int = -1
)
