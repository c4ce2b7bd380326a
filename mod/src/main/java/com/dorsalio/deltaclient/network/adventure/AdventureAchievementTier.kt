/*
 * Describes one achievement tier. A tier is claimable only when it has an unlock time above zero,
 * a ticket reward and no earlier claim.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureAchievementTier(
    val description: String,
    val target: Long,
    val unlockedAt: Long,
    val isNew: Boolean,
    val tickets: Int = 0,
    val claimed: Boolean = false
) {
    val claimable: Boolean get() = unlockedAt > 0L && tickets > 0 && !claimed
}
