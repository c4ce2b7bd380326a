package com.dorsalio.deltaclient.network.ranked

/**
 * Per-task progress and reward metadata.
 */
data class RankedTaskProgress(
    val type: Int,
    val threshold: Int,
    val exp: Int,
    val current: Int,
    val completed: Boolean,
)
