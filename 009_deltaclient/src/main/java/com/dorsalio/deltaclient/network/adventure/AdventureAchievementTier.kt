/*
 * Holds one achievement tier: its text, target, unlock value and new flag.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureAchievementTier(
    val description: String,
    val target: Long,
    val unlockedAt: Long,
    val isNew: Boolean,
)
