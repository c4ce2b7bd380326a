package com.dorsalio.deltaclient.network.adventure

/**
 * One run recorded in the adventure history.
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
    val best: Boolean
)
