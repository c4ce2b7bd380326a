package com.dorsalio.deltaclient.network.adventure

/** Immutable adventure achievement state with its tiers. */
data class AdventureAchievement(
    val id: String,
    val name: String,
    val hidden: Boolean,
    val progress: Long,
    val hasProgress: Boolean,
    val tiers: List<AdventureAchievementTier>,
)
