/*
 * Immutable record of one ranked weekly task's week, unlock state, goal, reward and progress.
 */
package com.dorsalio.deltaclient.network.ranked

data class RankedWeeklyTaskProgress(
    val week: Int,
    val unlocked: Boolean,
    val type: Int,
    val threshold: Int,
    val exp: Int,
    val current: Int,
    val completed: Boolean,
)
